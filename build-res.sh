#!/bin/sh
# Unpacks the classes of the support library's AARs into target/classes and compiles the app's and
# their resources with Debian's aapt into the R classes and the resource apk that Robolectric reads.
set -e
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res="-S src/main/res"
pkgs=""
for a in $t/aar/*.aar; do
    d=$t/aar-x/$(basename $a .aar)
    mkdir -p $d
    unzip -qo $a -d $d
    if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $t/classes; fi
    if [ -d $d/res ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages ${pkgs#:}
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=org.fensalin.dzsms
END
