#!/bin/bash
# Run by the pom in the initialize phase. Maven puts no AAR on a class path, so each AAR dependency
# (copied to target/aar) has its classes unpacked into target/classes and its resources kept under
# target/aar-res; then aapt builds the app's resources with the libraries' and writes R for the app,
# for com.lanrato.riversdk.core and for each library package that has resources.
set -e
cd "$(dirname "$0")/.."
framework_res=$1
rm -rf target/aar-res
mkdir -p target/aar-res target/classes target/generated-sources/r
res_dirs=""
packages="com.lanrato.riversdk.core"
for aar in target/aar/*.aar; do
    [ -e "$aar" ] || continue
    unzip -p "$aar" classes.jar > target/aar/classes.jar
    unzip -o -q target/aar/classes.jar -d target/classes
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "target/aar-res/$name" 2>/dev/null || true
    package=$(grep -o 'package="[^"]*"' "target/aar-res/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case $package in
        androidx.test*) continue ;;
    esac
    [ -d "target/aar-res/$name/res" ] || continue
    packages="$packages:$package"
    # the androidx copies of the support libraries define the same attributes: R only
    case $package in
        androidx.*) continue ;;
    esac
    res_dirs="$res_dirs -S target/aar-res/$name/res"
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res $res_dirs -I "$framework_res" -F target/resources.ap_
