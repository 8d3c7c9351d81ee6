package com.galneto.newbenelife.entities;

/**
 * A city of the weather_citys array: its weather id and its name.
 */
public class City {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
