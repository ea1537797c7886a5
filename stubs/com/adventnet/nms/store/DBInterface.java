// Stand-in for the framework's marker of an object that the relational store reads and writes.
package com.adventnet.nms.store;

public interface DBInterface
{
}
