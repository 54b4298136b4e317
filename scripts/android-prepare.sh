#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each aar's classes.jar into target/classes and
# has Debian's aapt make R and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aar-res
extra=com.peldadex.sdk:com.xiaomi.mgp.sdk:com.peldadex.sdk.module.login
res_args=(-S src/main/res)
for aar in target/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=target/aar-res/$name
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "../aar-res/$name/classes.jar")
    fi
    case "$name" in
        recyclerview-v7-*)
            res_args+=(-S "$dir/res")
            extra="$extra:android.support.v7.recyclerview"
            ;;
    esac
done
rm -rf target/classes/META-INF/*.kotlin_module 2>/dev/null || true
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay \
    -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml \
    "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -F target/resources.ap_
