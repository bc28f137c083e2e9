#!/bin/sh
# set-ip for NetServiceImpl.setIp: writes the network interfaces file.
# $1 is the whole new file with its lines joined by a literal \n, $2 the file's path. Commons Exec
# hands an argument that holds spaces wrapped in double quotes: they are not part of the file.
content=$1
case $content in
    \"*\") content=${content#\"}; content=${content%\"} ;;
esac
printf '%s' "$content" | sed 's/\\n/\n/g' > "$2"
