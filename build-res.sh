#!/bin/bash
# Unpacks the support libraries' classes and the viewpagerindicator apklib, and builds R and the
# resource package with aapt.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
S=""; PK=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n; rm -rf $d; unzip -qo $a -d $d
  case $n in monitor*|espresso*) dest=$T/test-classes;; *) dest=$T/classes;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $dest
  [ -d $d/res ] && [ "$(ls $d/res)" ] && S="$S -S $d/res"
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  PK="$PK:$p"
done
V=$T/apklib/viewpagerindicator
rm -rf $V; mkdir -p $V; unzip -qo $T/aar/library.apklib -d $V
S="$S -S $V/res"; PK="$PK:com.viewpagerindicator"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages ${PK#:} -F $T/resources.ap_
# Manifest.java stands in src/main/java already
rm -f $T/generated-sources/r/com/ixnovo/extra/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixnovo.extra
P
