#!/usr/bin/env bash
# Run by the pom in generate-sources. Maven puts no AAR library on a class path, so this unpacks
# each AAR that it listed in target/aars.txt: its classes go to target/classes, its res/ to aapt.
# aapt then makes R.java (the app's and each library's) and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
out=$PWD/target
mkdir -p "$out/generated-sources/r" "$out/classes" "$out/aars"
res=(-S src/main/res)
packages=()
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
  dir=$out/aars/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar")
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt 1 takes ids only in the <item type="id"> form
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
