#!/bin/sh
# Starts the RMI registry with the SDF libraries on its class path.
# RMI_HOSTNAME is the address other nodes reach this machine at.
RMI_HOSTNAME=127.0.0.1
CLASSPATH="%SDF_FOLDER%/lib/*"
export CLASSPATH
exec rmiregistry -J-Djava.security.policy="%SDF_FOLDER%/sdfregistry.policy" -J-Djava.rmi.server.hostname=$RMI_HOSTNAME
