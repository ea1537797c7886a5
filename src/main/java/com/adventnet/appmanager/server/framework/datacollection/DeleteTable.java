/*
 * Builds an SQL delete statement from a table name, a column and an IN-list string, all inserted
 * as given; for example ("T","ID","1,2") gives "delete from T where ID in ( 1,2 )".
 */
package com.adventnet.appmanager.server.framework.datacollection;

class DeleteTable
{
	String tableName;
	String columnName;
	String inCriteria;
	
	private DeleteTable(){};
	
	public DeleteTable(String tableName,String columnName,String inCriteria)
	{
		this.tableName = tableName;
		this.columnName = columnName;
		this.inCriteria = inCriteria;
	}
	
	public String getDeleteQuery()
	{
		StringBuilder query = new StringBuilder();
		query.append("delete from ").append(this.tableName).append(" where ")
		.append(this.columnName).append(" in ( ").append(this.inCriteria)
		.append(" )");
		return query.toString();
	}
}
