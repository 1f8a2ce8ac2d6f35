#!/bin/bash
# Replacement server standing in for the outside sites: stops the instance started by start.sh.
D=${ROB_SERVER_DIR:-/tmp/rob-stub-server}
[ -s "$D/server.pid" ] || exit 0
P=$(cat "$D/server.pid")
kill "$P" 2>/dev/null && for i in $(seq 25); do kill -0 "$P" 2>/dev/null || break; sleep 0.2; done
rm -f "$D/server.pid"
