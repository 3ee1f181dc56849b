#!/usr/bin/env bash
# Writes src/main/res/raw/ormlite_config.txt, the table configuration that _BaseRootDao opens the
# database with, from the model classes through model/util/DatabaseConfigGenerator.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
cp="$PWD/target/classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)"
# OrmLiteConfigUtil looks for res/raw and the annotated sources below the working directory.
cd src/main
echo 'com.pelbeno.siiopa.model.util.DatabaseConfigGenerator.generate()' | jshell -q --class-path "$cp"
