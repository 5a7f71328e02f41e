@echo off
rem Adds one library to CLASSPATH; the other scripts call it for each jar of lib
set CLASSPATH=%CLASSPATH%;%1
