#!/bin/bash
# Replacement server standing in for the outside sites: makes cert, trust store and hosts file, starts it in the background.
set -e
H=$(cd "$(dirname "$0")" && pwd)
D=${ROB_SERVER_DIR:-/tmp/rob-stub-server}
IP=${ROB_SERVER_IP:-127.0.0.1}
export ROB_SERVER_DIR=$D ROB_SERVER_IP=$IP
mkdir -p "$D"
up() { for p in 80 443 8443; do (exec 3<>/dev/tcp/$IP/$p) 2>/dev/null || return 1; done; }
if [ -s "$D/server.pid" ] && kill -0 "$(cat "$D/server.pid")" 2>/dev/null && up; then
  [ -z "$(find "$H" -newer "$D/server.pid")" ] && exit 0
  "$H/stop.sh"  # its files changed since it started
fi
HOSTS=$(python3 "$H/server.py" --hosts)
NAMES="$IP $HOSTS"
if [ "$NAMES" != "$(cat "$D/names" 2>/dev/null)" ] || [ ! -s "$D/cert.p12" ]; then
  SAN=$(printf 'DNS:%s,' $HOSTS); SAN=${SAN%,}
  rm -f "$D/cert.p12"
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=rob-stub-server" \
    -addext "subjectAltName=$SAN" -keyout "$D/key.pem" -out "$D/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias rob-stub-server -file "$D/cert.pem" -keystore "$D/cert.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  printf "$IP %s\n" $HOSTS > "$D/hosts"
  echo "$NAMES" > "$D/names"
fi
rm -f "$D/server.pid"
nohup python3 "$H/server.py" >>"$D/server.log" 2>&1 </dev/null &
for i in $(seq 50); do up && [ -s "$D/server.pid" ] && exit 0; sleep 0.2; done
echo "replacement server did not start; see $D/server.log" >&2; tail -5 "$D/server.log" >&2; exit 1
