#!/bin/sh
# rewrites the android-lock block of pom.xml from tools/lock.txt
cd "$(dirname "$0")/.." && tools/lock2xml.sh tools/lock.txt > target.lock.tmp &&
awk 'FNR==NR { l = l $0 "\n"; next } /END android-lock/ { printf "%s", l } /<dependency><groupId>/ && inb { next } /BEGIN android-lock/ { inb = 1 } /END android-lock/ { inb = 0 } { print }' target.lock.tmp pom.xml > pom.xml.tmp &&
mv pom.xml.tmp pom.xml && rm target.lock.tmp
