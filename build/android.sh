#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs (classes on the class path, res to
# aapt), make R and the resource APK with aapt, and build the libgame stand-in with gcc.
# Called by maven-antrun at generate-sources: android.sh <basedir> <target dir> <framework-res.apk> <java.home>
set -euo pipefail
base=$1 target=$2 framework=$3 javahome=$4

res_args=(-S "$base/src/main/res" -S "$base/stubs/res")
packages=com.belvitec.innotechgamesdk:com.facebook
for scope in main test; do
  classes=$target/aar-classes/$scope
  [ $scope = main ] && classes=$target/classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar-exploded/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # support-v4's classes.jar is empty: unzip exits 11 for it
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; }
    if [ $scope = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res_args+=(-S "$dir/res")
      packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done

mkdir -p "$target/generated-sources/aapt" "$target/aapt"
rm -f "$target/aapt/resources.ap_"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -I "$framework" -J "$target/generated-sources/aapt" \
  -F "$target/aapt/resources.ap_" --extra-packages "$packages"
[ -f "$target/aapt/resources.ap_" ] || { echo "aapt made no resource APK" >&2; exit 1; }

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$target/native/libgame.so" "$base/stubs/libgame/game.c"
