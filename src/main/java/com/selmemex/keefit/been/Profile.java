/*
 * Plain holder for one TABLE_PROFILE row, read by DatabaseProvider.queryProfile through its _id
 * and written by saveProfile.
 */
package com.selmemex.keefit.been;

/** A TABLE_PROFILE row. Gender 0 is male, 1 female; height in cm, weight in kg. */
public class Profile {
	/**
	 * Written with ContentValues.put as given, so a null name or language is stored as SQL NULL.
	 */
	private String name;
	private String language;
	private int gender;
	/**
	 * Read with getDouble and written without rounding.
	 */
	private double height;
	private double weight;
	private int age;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
