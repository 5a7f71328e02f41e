@echo off
rem Starts the RMI registry with the SDF libraries on its class path.
rem RMI_HOSTNAME is the address other nodes reach this machine at.
set RMI_HOSTNAME=127.0.0.1
set CLASSPATH=
for %%i in ("%SDF_FOLDER%\lib\*.jar") do call "%SDF_FOLDER%\addToCP.bat" %%i
rmiregistry -J-Djava.security.policy="%SDF_FOLDER%\sdfregistry.policy" -J-Djava.rmi.server.hostname=%RMI_HOSTNAME%
