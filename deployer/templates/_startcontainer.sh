#!/bin/sh
# Starts the SDF Manager of this folder; the RMI registry must be running.
# RMI_HOSTNAME is the address other nodes reach this machine at.
RMI_HOSTNAME=127.0.0.1
cd "%SDF_FOLDER%"
exec java -Djava.rmi.server.hostname=$RMI_HOSTNAME -cp "%SDF_FOLDER%/lib/*" com.miretra.sdf.manager.SDFManager -l "%LOG4J_CONF%" "%SDF_CONFIG%"
