#!/bin/sh
# Starts the SDF Viewer on the diagram sdfviewer.ini of this folder.
# RMI_HOSTNAME is the address other nodes reach this machine at.
RMI_HOSTNAME=127.0.0.1
cd "%SDF_FOLDER%"
exec java -Djava.rmi.server.hostname=$RMI_HOSTNAME -cp "%SDF_FOLDER%/lib/*" com.miretra.sdf.ui.SDFViewer
