#!/bin/sh
# restart-network for NetUtils.restartNetWork: gives interface $1 the address $2 with netmask $3
# and the default route through gateway $4 (iproute2).
set -e
ip addr flush dev "$1"
ip addr add "$2/$3" dev "$1"
ip link set "$1" up
ip route replace default via "$4" dev "$1"
