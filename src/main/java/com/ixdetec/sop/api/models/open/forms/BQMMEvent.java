package com.ixdetec.sop.api.models.open.forms;

/**
 * An entity that SqliteDao stores; deleteById removes one by its id.
 */
public class BQMMEvent {
	private int id;
}
