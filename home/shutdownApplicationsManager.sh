#!/bin/sh
# Stops the server by the pid that bin/startServer.sh recorded in logs/server.pid: SIGTERM runs its
# shutdown hook (Nmsstarter stops the processes). Waits until it has ended; with -force, kills it
# if it is still running after a minute. A pid that is no longer the server's is left alone.
AMHOME=$(cd "$(dirname "$0")" && pwd)
PIDFILE="$AMHOME/logs/server.pid"
PID=$(cat "$PIDFILE" 2>/dev/null)
if [ -z "$PID" ] || ! ps -o args= -p "$PID" | grep -q StartServer; then
    echo "The server is not running"
    rm -f "$PIDFILE"
    exit 0
fi
kill "$PID"
n=0
while kill -0 "$PID" 2>/dev/null; do
    n=$((n + 1))
    if [ "$1" = -force ] && [ $n -ge 60 ]; then
        kill -9 "$PID"
    fi
    sleep 1
done
rm -f "$PIDFILE"
echo "The server has stopped"
