#!/bin/bash
# Starts, stops and reports the app check server: appcheckserver.sh start|stop|status
# The server runs from the exploded build (target/classes plus the jars in target/classpath.txt),
# because it reads and writes folders on its class path. It reads target/config/application-prod.properties
# last, where /macd/systemStatus/update writes server.port.
cd "$(dirname "$(readlink -f "$0")")" || exit 1
SCRIPT="$(pwd)/$(basename "$0")"
PID_FILE=target/appcheckserver.pid
LOG_FILE=target/appcheckserver.log

running() {
    [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null
}

stop() {
    if running; then
        kill "$(cat "$PID_FILE")"
        for _ in $(seq 60); do
            running || break
            sleep 1
        done
    fi
    rm -f "$PID_FILE"
}

start() {
    stop
    if [ ! -f target/classpath.txt ]; then
        mvn -B -q -DskipTests process-classes || exit 1
    fi
    mkdir -p target/config
    [ -f target/config/application-prod.properties ] || cp src/main/resources/application-prod.properties target/config/
    rm -f "$LOG_FILE"
    (cd target && exec setsid java -cp "classes:$(cat classpath.txt)" com.misarel.appcheckserver.AppCheckServerApplication \
        --spring.profiles.active=prod --start.script.path="$SCRIPT" > appcheckserver.log 2>&1 < /dev/null) &
    echo $! > "$PID_FILE"
    for _ in $(seq 120); do
        if grep -q "Started AppCheckServerApplication" "$LOG_FILE" 2>/dev/null; then
            echo "OK... server started (pid $(cat "$PID_FILE"))"
            return 0
        fi
        running || break
        sleep 1
    done
    echo "server failed to start, see $LOG_FILE"
    tail -20 "$LOG_FILE"
    return 1
}

case "$1" in
    start)
        if running; then
            # Called by the running server itself (/macd/systemStatus/restart): restart detached from it.
            setsid "$SCRIPT" restart > target/restart.log 2>&1 < /dev/null &
            echo "OK... server restarting"
        else
            start
        fi
        ;;
    restart)
        start
        ;;
    stop)
        stop
        echo "server stopped"
        ;;
    status)
        if running; then
            echo "OK... server running (pid $(cat "$PID_FILE"))"
        else
            echo "server not running"
        fi
        ;;
    *)
        echo "usage: $0 start|stop|status"
        exit 1
        ;;
esac
