#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that maven-dependency-plugin copied
# (target/aar/<scope>) into the class output of its scope, then runs Debian's aapt to make R for
# the app and for every library that has resources, and the resource package Robolectric loads.
set -euo pipefail
res=() packages=()
for scope in compile test; do
  out=target/classes
  [ "$scope" = test ] && out=target/test-classes
  mkdir -p "$out"
  for aar in target/aar/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ "$scope" = compile ] && [ -s "$dir/R.txt" ]; then
      if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/res.ap_
