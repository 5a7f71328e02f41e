@echo off
rem Starts the SDF Manager of this folder; the RMI registry must be running.
rem RMI_HOSTNAME is the address other nodes reach this machine at.
set RMI_HOSTNAME=127.0.0.1
set CLASSPATH=
for %%i in ("%SDF_FOLDER%\lib\*.jar") do call "%SDF_FOLDER%\addToCP.bat" %%i
cd /d "%SDF_FOLDER%"
java -Djava.rmi.server.hostname=%RMI_HOSTNAME% com.miretra.sdf.manager.SDFManager -l "%LOG4J_CONF%" "%SDF_CONFIG%"
