@echo off
rem Starts the SDF Viewer on the diagram sdfviewer.ini of this folder.
rem RMI_HOSTNAME is the address other nodes reach this machine at.
set RMI_HOSTNAME=127.0.0.1
set CLASSPATH=
for %%i in ("%SDF_FOLDER%\lib\*.jar") do call "%SDF_FOLDER%\addToCP.bat" %%i
cd /d "%SDF_FOLDER%"
java -Djava.rmi.server.hostname=%RMI_HOSTNAME% com.miretra.sdf.ui.SDFViewer
