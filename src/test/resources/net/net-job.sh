#!/bin/bash
# Test helper: the network settings job as a user would run it, inside a private network and mount
# namespace so that the machine's own network is never touched: an interface eth0 (net.name) with
# the address, the other end of its veth pair with the gateway, a scratch copy of /etc with network/interfaces (its
# lines indented, then a dhcp block), and the
# server started from the build. It prints each answer as "<step> <json>".
# Usage, from the project root after the build: unshare --net --mount --fork bash net-job.sh
set -e
mount --make-rprivate /
etc=$(mktemp -d)
mount -t tmpfs tmpfs "$etc"
cp -a /etc/. "$etc"/
mkdir -p "$etc/network"
printf 'auto lo\niface lo inet loopback\n\nauto eth0\niface eth0 inet static\n    address 10.20.0.5\n    netmask 255.255.255.0\n    gateway 10.20.0.1\n' > "$etc/network/interfaces"
mount --bind "$etc" /etc

ip link set lo up
ip link add eth0 type veth peer name gw0
ip addr add 10.20.0.5/24 dev eth0
ip addr add 10.20.0.1/24 dev gw0
ip link set eth0 up
ip link set gw0 up

rm -f target/net-job.log
java -cp "target/classes:$(cat target/classpath.txt)" com.misarel.appcheckserver.AppCheckServerApplication \
    --server.port=8189 --ftp.port=2141 --net.name=eth0 \
    --spring.datasource.url='jdbc:mariadb://localhost/appcheck?localSocket=/run/mysqld/mysqld.sock' > target/net-job.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 120); do
    grep -q "Started AppCheckServerApplication" target/net-job.log && break
    sleep 1
done

call() {
    echo "$1 $(curl -s -H 'X-Username: admin' "http://127.0.0.1:8189/macd/net/$2")"
}
call index index
call badFormat 'setIp?address=10.20.0.300&netmask=255.255.255.0&gateway=10.20.0.1'
call otherSegment 'setIp?address=10.30.0.7&netmask=255.255.255.0&gateway=10.20.0.1'
call deadGateway 'setIp?address=10.20.0.7&netmask=255.255.255.0&gateway=10.20.0.99'
call addressTaken 'setIp?address=10.20.0.5&netmask=255.255.255.0&gateway=10.20.0.1'
call good 'setIp?address=10.20.0.7&netmask=255.255.255.0&gateway=10.20.0.1'
sleep 3
echo "file $(tr '\n' '|' < /etc/network/interfaces)"
echo "addresses $(ip -4 -o addr show dev eth0 | awk '{print $4}' | tr '\n' ' ')"
call indexAfter index
printf 'auto lo\niface lo inet loopback\n\nauto eth0\niface eth0 inet dhcp\n' > /etc/network/interfaces
call fromDhcp 'setIp?address=10.20.0.8&netmask=255.255.255.0&gateway=10.20.0.1'
sleep 3
echo "dhcpFile $(tr '\n' '|' < /etc/network/interfaces)"
