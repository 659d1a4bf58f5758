#!/usr/bin/env bash
# Starts the shop server stand-in as a process and runs the app under Robolectric from its launcher,
# with the JVM proxy setting pointing at the stand-in; prints what the screen shows.
set -e
cd "$(dirname "$0")"
./test.sh -q -DskipTests
java -cp "target/test-classes:$(cat target/classpath.txt)" shopserver.ShopServer stubs/shop-data.json 0 > target/server.log &
server=$!
trap 'kill $server' EXIT
until grep -qs "on port" target/server.log; do sleep 0.2; done
port=$(sed -n 's/.*on port //p' target/server.log)
mvn -B -q surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.args=-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port"
