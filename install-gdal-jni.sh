#!/usr/bin/env bash
# Installs GDAL's Java native library, libgdalalljni.so, into /usr/lib/jni, which is on the
# default java.library.path of Debian's JDK. No registry serves it: it is built here from
# Debian's GDAL sources against the machine's libgdal, for the org.gdal:gdal jar from Maven.
# Run as root. Once the library is in place, running it again changes nothing.
set -euo pipefail

LIB=/usr/lib/jni/libgdalalljni.so
export DEBIAN_FRONTEND=noninteractive

apt-get update -q
apt-get install -y -q libgdal-dev swig g++
if [ -f "$LIB" ]; then
    echo "$LIB is already installed"
    exit 0
fi

# apt-get source needs deb-src entries: this release's own deb entries are copied as deb-src.
codename=$(. /etc/os-release && echo "$VERSION_CODENAME")
src=/etc/apt/sources.list.d/gdal-deb-src
if [ ! -f "$src.sources" ] && [ ! -f "$src.list" ]; then
    for f in /etc/apt/sources.list.d/*.sources; do
        [ -f "$f" ] || continue
        awk -v RS= -v c="$codename" '
            /(^|\n)Types:[^\n]*deb/ && match($0, /(^|\n)Suites:[^\n]*/) {
                n = split(substr($0, RSTART, RLENGTH), s, /[ \t\n]+/)
                for (i = 1; i <= n; i++)
                    if (s[i] == c || index(s[i], c "-") == 1) {
                        sub(/Types:[^\n]*/, "Types: deb-src"); print $0 "\n"; break
                    }
            }' "$f"
    done > "$src.new"
    [ -s "$src.new" ] && mv "$src.new" "$src.sources"
    for f in /etc/apt/sources.list /etc/apt/sources.list.d/*.list; do
        [ -f "$f" ] || continue
        awk -v c="$codename" '$1 == "deb" {
                i = 2
                if ($i ~ /^\[/) { while ($i !~ /\]$/) i++; i++ }
                s = $(i + 1)
                if (s == c || index(s, c "-") == 1) { $1 = "deb-src"; print }
            }' "$f"
    done > "$src.new"
    [ -s "$src.new" ] && mv "$src.new" "$src.list"
    rm -f "$src.new"
    apt-get update -q
fi

work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
cd "$work"
apt-get source --download-only gdal
tar -xf gdal_*.orig.tar.*
cd gdal-*/swig/java

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p out
swig -Wall -I../include -I../include/java -java -package org.gdal.gdalconst -outdir out \
    -o gdalconst_wrap.c ../include/gdalconst.i
for name in gdal ogr osr; do
    swig -Wall -I../include -I../include/java -c++ -java -package org.gdal.$name -outdir out \
        -o ${name}_wrap.cpp ../include/$name.i
done

flags="-O2 -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux $(gdal-config --cflags)"
gcc $flags -c gdalconst_wrap.c
for name in gdal ogr osr; do
    g++ $flags -c ${name}_wrap.cpp
done
g++ -shared -o libgdalalljni.so gdalconst_wrap.o gdal_wrap.o ogr_wrap.o osr_wrap.o $(gdal-config --libs)
install -D -m 644 libgdalalljni.so "$LIB"
echo "installed $LIB"
