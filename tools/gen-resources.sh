#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AARs, runs Debian's aapt (R classes with
# final ids, the resource apk that Robolectric reads), packs the assets and compiles the JNI stand-ins.
set -e
T=target; FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}; GEN=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar-x $T/assets/models $T/jni $T/test-config/com/android/tools $GEN
RES="-S src/main/res"; PKGS=com.mitaren.prialert
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar-x/$n; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  [ -d $d/res ] && RES="$RES -S $d/res"
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
for a in $T/test-aar/*.aar; do
  [ -f $a ] || continue; unzip -p $a classes.jar > $T/test-aar/classes.jar
  unzip -qo $T/test-aar/classes.jar -d $T/test-classes -x 'META-INF/*'
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
cp ../shared/wechat_qrcode/*.caffemodel ../shared/wechat_qrcode/*.prototxt $T/assets/models/ 2>/dev/null \
  || echo "gen-resources: no WeChat QR models in ../shared/wechat_qrcode"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A $T/assets -I $FRAMEWORK \
  -J $GEN --extra-packages $PKGS -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.mediatek.camera\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-config/com/android/tools/test_config.properties
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/jni/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/jni/lib$(basename $c .c).so "$c" -lm
done
