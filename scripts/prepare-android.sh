#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res beside them) and makes R with aapt.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  dir=$aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$f")
    touch "$dir/.done"
  fi
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
done
# The manifest merger of a real build puts the app's id for ${applicationId}; aapt doesn't.
sed 's/\${applicationId}/com.bravavik.android/g' "$base/003_android/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
res_args=()
for d in "$aar"/*/res; do [ -d "$d" ] && res_args+=(-S "$d"); done
aapt package -f -m -J "$target/generated-sources/r" \
  -M "$target/AndroidManifest.xml" -S "$base/003_android/src/main/res" "${res_args[@]}" \
  -A "$base/003_android/src/main/assets" \
  --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.fragment:com.bravavik.android.view:com.bravavik.android.base \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
# The example host app: its own manifest with the SDK's merged in.
mkdir -p "$target/example"
python3 "$base/scripts/merge-manifest.py" "$base/example/AndroidManifest.xml" "$target/AndroidManifest.xml" "$target/example/AndroidManifest.xml"
aapt package -f -M "$target/example/AndroidManifest.xml" -S "$base/003_android/src/main/res" "${res_args[@]}" \
  -A "$base/003_android/src/main/assets" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/example-resources.ap_"
