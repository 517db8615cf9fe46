#!/bin/sh
# Builds the MIDlet, starts the stand-in server on 127.0.0.1, then MicroEmulator's phone window with the MIDlet.
# PORT (default 8080) is the server's port; PHONE_HOME (default ~/bsmusic-phone) holds the phone's file system
# (PHONE_HOME/.microemulator/filesystem/<root>/), the server's stored users and lists, its logs and the SMS record.
# PHONE_IMEI, PHONE_IMSI (a China Mobile card by default) and PHONE_NUMBER give the emulated phone its identity.
# STANDIN_OPTS hands the stand-in server its options, e.g. STANDIN_OPTS="-Dstandin.update=0 -Dstandin.chargflag=1".
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
PHONE_HOME=${PHONE_HOME:-$HOME/bsmusic-phone}
PHONE_IMEI=${PHONE_IMEI:-350000000000001}
PHONE_IMSI=${PHONE_IMSI:-460001234567890}
PHONE_NUMBER=${PHONE_NUMBER:-13900000001}
mkdir -p "$PHONE_HOME/server"
[ -f target/bsmusic-3.2.0.jar ] || mvn -q -B -DskipTests package
STUBS=target/bsmusic-3.2.0-stubs.jar
java $STANDIN_OPTS -Dsms.record="$PHONE_HOME/sms.txt" -cp "$STUBS" stubs.server.StandInServer \
  --port "$PORT" --data "$PHONE_HOME/server" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
sed "s/127.0.0.1:8080/127.0.0.1:$PORT/" bsmusic.jad > target/bsmusic.jad
java -Duser.home="$PHONE_HOME" -Dsms.record="$PHONE_HOME/sms.txt" -Dsms.center="http://127.0.0.1:$PORT/sms" \
  -Dphone.imei="$PHONE_IMEI" -Dphone.imsi="$PHONE_IMSI" -Dphone.number="$PHONE_NUMBER" \
  -cp "$STUBS:target/lib/*:target/bsmusic-3.2.0.jar" org.microemu.app.Main \
  --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem \
  --propertiesjad target/bsmusic.jad --quit midlet.BSMidlet "$@"
