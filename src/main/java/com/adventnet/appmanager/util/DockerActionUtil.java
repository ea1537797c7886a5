package com.adventnet.appmanager.util;

/** Docker container actions. */
public class DockerActionUtil
{
}
