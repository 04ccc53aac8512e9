#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt: unpacks the aar dependencies (classes into the class
# folders, res for linking), links the app's res + assets into the resources .ap_ that Robolectric loads,
# and writes R for the app and, filtered to their own symbols, for each library package.
set -euo pipefail
: "${AAPT:?}" "${FRAMEWORK_RES:?}" "${AAR_LIST:?}" "${AAR_TEST_LIST:?}" "${WORK_DIR:?}" "${CLASSES_DIR:?}"
: "${TEST_CLASSES_DIR:?}" "${R_DIR:?}" "${RES_APK:?}" "${MANIFEST:?}" "${APP_RES:?}" "${APP_ASSETS:?}"
rm -rf "$WORK_DIR" "$R_DIR"
mkdir -p "$WORK_DIR" "$R_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR"

unpack() { # aar file, folder to unzip its classes into; prints the unpacked folder
  local name dir; name=$(basename "$1" .aar); dir="$WORK_DIR/$name"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$2"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"; done
  fi
  echo "$dir"
}

res_args=(-S "$APP_RES")
libs=()
IFS=: read -r -a aars <<< "$(cat "$AAR_LIST")"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$CLASSES_DIR")
  libs+=("$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
IFS=: read -r -a test_aars <<< "$(cat "$AAR_TEST_LIST")"
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] || continue
  [ -d "$WORK_DIR/$(basename "$aar" .aar)" ] || unpack "$aar" "$TEST_CLASSES_DIR" > /dev/null
done

assets=()
[ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
"$AAPT" package -f -m --auto-add-overlay --no-crunch -M "$MANIFEST" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -J "$R_DIR" --output-text-symbols "$WORK_DIR" -F "$RES_APK"

# Library R classes: the symbols of each library's R.txt, with the ids the app's link gave them.
for dir in "${libs[@]}"; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ ! -f "$R_DIR/${pkg//.//}/R.java" ] || continue
  mkdir -p "$R_DIR/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; $1 = $1; split($0, f, " "); cls[key] = f[1]; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
    { key = $2 " " $3; if (!(key in val)) { missing++; next } if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
      body[$2] = body[$2] "    public static " cls[key] " " $3 " = " val[key] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}"
          if (missing) print "android-res.sh: " pkg ": " missing " symbols of its R.txt not in the app" > "/dev/stderr" }
  ' "$WORK_DIR/R.txt" "$dir/R.txt" > "$R_DIR/${pkg//.//}/R.java"
done
