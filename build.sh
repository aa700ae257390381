#!/bin/bash
# ./build.sh [Maven arguments]: builds, then tests under Robolectric
set -e
cd "$(dirname "$0")"
F=/usr/share/android-framework-res/framework-res.apk
[ -f $F ] || { apt-get update -q && apt-get install -yq aapt android-framework-res; }
L=target/lib
if [ ! -d $L ]; then # each alone: the androidx POMs do not resolve together
  for d in androidx.{compose.{runtime:runtime{,-saveable},ui:ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4},foundation:foundation{,-layout},animation:animation{,-core},material:material-ripple}-android:1.7.6,compose.material3:material3-android:1.3.1,activity:activity{,-compose}:1.9.3,core:core{,-ktx}:1.13.1,lifecycle:lifecycle-{runtime{,-compose}-android,viewmodel-android,viewmodel-savedstate}:2.8.3,savedstate:savedstate:1.2.1,arch.core:core-runtime:2.2.0,tracing:tracing:1.1.0,customview:customview-poolingcontainer:1.0.0,emoji2:emoji2:1.3.0,media3:media3-{common,exoplayer,datasource,decoder,extractor}:1.4.1,datastore:datastore{-preferences,,-core}-android:1.1.1,test:core:1.7.0,test:monitor:1.8.0,test.ext:junit:1.3.0,test.espresso:espresso-{core,idling-resource}:3.7.0}:aar \
    androidx.{lifecycle:lifecycle-common-jvm:2.8.3,arch.core:core-common:2.2.0,collection:collection-jvm:1.4.4,datastore:datastore-{core-okio,preferences-core}-jvm:1.1.1} \
    com.squareup.okio:okio-jvm:3.4.0 org.jetbrains.kotlin:kotlin-stdlib:2.2.21 org.jetbrains.kotlinx:kotlinx-coroutines-{core-jvm,android,test-jvm}:1.8.1 org.hamcrest:hamcrest-library:1.3; do
    mvn -q dependency:copy -Dartifact=$d -DoutputDirectory=target/dl
  done
  mkdir -p target/classes && cd target/dl
  for a in *.aar; do unzip -qo $a -d ${a%.aar}; done
  for j in *.jar */classes.jar */libs/*.jar; do [ -f $j ] && unzip -qo $j -d ../classes; done
  sed -i 's/<id name=/<item type="id" name=/;/android:lStar/d' */res/values/values.xml
  cd ../.. && mv target/dl $L
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $F -S src/main/res $(printf -- '-S %s ' $L/*/res) -J $L -F target/app.ap_ \
  --extra-packages $(grep -ho 'package="[^"]*' $L/*/AndroidManifest.xml | cut -d'"' -f2 | paste -sd:)
javac -nowarn -d target/classes $(find $L -name '*.java')
mvn -q test "$@"
