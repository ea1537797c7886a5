package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

/** Stores collected data in the relational database, and reads one collected object back by its keys. */
public abstract class RelationalCollectData extends RelationalObject
{
    public abstract DBInterface getObject(DBInterface inf, String[] args) throws NmsStorageException, UserTransactionException;
}
