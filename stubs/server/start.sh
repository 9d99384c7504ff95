#!/bin/bash
# Starts the game-server stand-in (stubs/server/*.java) in the background on port $1 (default 18443),
# after making its key (for the hosts the SDK names) and a trust store holding its certificate under
# stubs/server/keys/ (not tracked). The test JVM reaches it through the proxy and trust-store
# settings in pom.xml.
set -e
cd "$(dirname "$0")/../.."
port=${1:-18443}
dir=stubs/server/keys
mkdir -p $dir
if [ ! -f $dir/truststore.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext 'SAN=dns:passport.example,dns:accounts.example,dns:events.example,dns:store.example,dns:shop.example,dns:logcenter.example,dns:social-apps.example,dns:*.gameportal.example,dns:*.gamehost.example,dns:*.gameplatform.example,dns:*.vendor.example,dns:*.shop.example' \
        -keystore $dir/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore $dir/keystore.p12 -storepass changeit -file $dir/stub.cer
    keytool -importcert -noprompt -alias stub -file $dir/stub.cer -keystore $dir/truststore.p12 \
        -storetype PKCS12 -storepass changeit
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
    rm -rf $dir/classes
    javac -d $dir/classes stubs/server/*.java
    nohup java -cp $dir/classes GameServer $port $dir/keystore.p12 changeit > $dir/server-$port.log 2>&1 &
    for i in $(seq 1 50); do
        (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
        sleep 0.2
    done
fi
