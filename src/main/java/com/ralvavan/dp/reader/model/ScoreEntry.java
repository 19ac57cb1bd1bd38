/*
 * Name and score pair that converts to a JSON object with keys "name" and "score", and sorts with
 * the highest score first.
 */
package com.ralvavan.dp.reader.model;

import com.google.gson.JsonObject;

public class ScoreEntry implements Comparable<ScoreEntry> {

	private String name;
	private long score;
	
	public ScoreEntry() {
	}
	
	public JsonObject toJson() {
		JsonObject obj = new JsonObject();
		obj.addProperty("name", name);
		obj.addProperty("score", score);
		return obj;
	}
	
	public ScoreEntry(String name, long score) {
		this.name = name;
		this.score = score;
	}

	@Override
	public int compareTo(ScoreEntry another) {
		// Compares the other entry's score to this one, reversing the natural order: scores 5 and
		// 9 sort as 9, then 5.
		return Long.valueOf(another.getScore()).compareTo(score); // sorting in descending order
	}

	public String getName() {
		return name;
	}

	public long getScore() {
		return score;
	}
	
}
