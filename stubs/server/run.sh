#!/bin/bash
# Starts the server stand-in of stubs/server (the broker's servers the app calls): compiles it
# with javac into target/stub-server, makes its self-signed certificate (SAN: every name in
# stubs/hosts) and the trust store for the app's JVM under target/stub-server if missing, starts
# it in the background, waits until it answers and writes its pid to target/stub-server.pid.
# "run.sh stop" stops it. Binding ports 443 and 80 needs root (or the right capability).
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
OUT=${STUB_OUT:-$ROOT/target/stub-server}
PIDFILE=$OUT.pid
PASS=changeit
# A second server beside the first: STUB_OUT=/tmp/x STUB_API=127.0.0.12 STUB_STREAM=127.0.0.13 (and a hosts file to match).
API=${STUB_API:-127.0.0.2}
STREAM=${STUB_STREAM:-127.0.0.3}

if [ "$1" = stop ]; then
    if [ -f "$PIDFILE" ]; then
        kill "$(cat "$PIDFILE")" 2>/dev/null || true
        rm -f "$PIDFILE"
    else
        # target/ may have been cleaned while the server ran; find it by its main class.
        pkill -f "stubserver[.]Main .*--api $API " || true
    fi
    echo "stub server stopped"
    exit 0
fi

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "stub server already running (pid $(cat "$PIDFILE"))"
else
    mkdir -p "$OUT/classes"
    javac -d "$OUT/classes" "$ROOT"/stubs/server/src/stubserver/*.java
    if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.p12" ] || [ "$ROOT/stubs/hosts" -nt "$OUT/server.p12" ]; then
        rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"
        SAN=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$ROOT/stubs/hosts")
        keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=server stand-in" \
            -ext "SAN=$SAN,ip:$API" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
        keytool -exportcert -alias stub -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt" 2>/dev/null
        keytool -importcert -noprompt -alias stub -file "$OUT/server.crt" -keystore "$OUT/truststore.p12" \
            -storetype PKCS12 -storepass "$PASS" 2>/dev/null
    fi
    nohup java -cp "$OUT/classes" stubserver.Main --data "$ROOT/stubs/server/data" --keystore "$OUT/server.p12" \
        --storepass "$PASS" --api "$API" --stream "$STREAM" > "$OUT/server.log" 2>&1 &
    echo $! > "$PIDFILE"
    for i in $(seq 1 100); do
        if grep -q "^stub server:" "$OUT/server.log" 2>/dev/null && (exec 3<>"/dev/tcp/$API/443") 2>/dev/null; then
            break
        fi
        if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
            cat "$OUT/server.log"
            rm -f "$PIDFILE"
            echo "stub server failed to start" >&2
            exit 1
        fi
        sleep 0.2
    done
    echo "stub server running (pid $(cat "$PIDFILE")), log $OUT/server.log"
fi
echo "JVM flags for the app:"
echo "  -Djdk.net.hosts.file=$ROOT/stubs/hosts -Djavax.net.ssl.trustStore=$OUT/truststore.p12 -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=$PASS"
