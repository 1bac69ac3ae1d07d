#!/usr/bin/env bash
# Unpacks each aar dependency (classes into target/classes) and makes R and target/resources.ap_ with aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/generated-sources/r
args=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} -J $t/generated-sources/r -F $t/resources.ap_
