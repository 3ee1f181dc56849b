#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path, runs Debian's aapt over the app's and the AARs' resources to generate the R classes
# and the resources apk, and writes the config through which Robolectric loads that apk.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"

# 1. Classes of each AAR: compile ones into target/classes, test ones into target/test-classes.
unpack() { # $1 aar, $2 class output
  local name dir
  name=$(basename "$1" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  return 0
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/aar-classes"; done
cp -a "$target/aar-classes/." "$target/classes/"
for aar in "$target"/aars/test/*.aar; do [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"; done

# 2. The AARs' resources, mended for aapt 1 (they were built by aapt2).
# Packages whose R the first commit holds are not generated again.
own_r="me.dm7.barcodescanner.core me.dm7.barcodescanner.zxing jp.galsanix.android.view"
res_args=()
packages=()
rm -rf "$target/aar-res" && mkdir -p "$target/aar-res"
for aar in "$target"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] || continue
  [ -n "$(ls -A "$dir/res")" ] || continue
  cp -r "$dir/res" "$target/aar-res/$name"
  res_args+=(-S "$target/aar-res/$name")
  case " $own_r " in *" $pkg "*) ;; *) packages+=("$pkg") ;; esac
done
# <id name="x"/> becomes <item type="id" name="x"/>; redeclared android: attrs lose their format.
find "$target/aar-res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]+)">\s*</id>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
# Every @id/x gets declared in a generated ids.xml: aapt 1 reads layouts in order, so a name whose
# @+id stands in a later file, or in none, is otherwise not found.
missing=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$base/src/main/res" "$target"/aar-res/* | sed 's#@id/##' | sort -u)
mkdir -p "$target/aar-res/zz-ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for id in $missing; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'
} > "$target/aar-res/zz-ids/values/ids.xml"
res_args+=(-S "$target/aar-res/zz-ids")

# 3. aapt: R classes and the resources apk.
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

# 4. Robolectric reads this from the test class path.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelbeno.siiopa
EOF
