/*
 * Stores draw results in the drawsnumbers and drawsjokers tables, either from a '#'-separated text
 * line that already carries every statistic or from a JSON object whose per-number statistics are
 * computed from earlier draws in the database. Both entry points first delete any rows with the
 * same draw ID and date, so writing a draw twice replaces it instead of duplicating it. The text
 * path runs parseDraw and then fillDrawDetails to build a DrawRecord before inserting from it. The
 * JSON path fills a DrawRecord directly and does all its writes inside one transaction. IDs,
 * numbers and statistics are passed through numericValue so that numeric text is bound as a
 * number.
 */
package com.jallevo.eumillions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawDatabaseWriter {

	/**
	 * Holds one draw as the raw strings read from input; index i of each array in stats belongs to
	 * drawNumbers[i] or, for the joker arrays, to drawBonuses[i]. insertDrawFromJson leaves stats
	 * null.
	 */
	public static class DrawRecord{
		String drawID;
		String drawDate;
		String[] drawNumbers;
		String[] drawBonuses;
		DrawStatistics stats;
	}

	/**
	 * Per-number statistics: the joker arrays have one slot per bonus number, and all other arrays
	 * have one slot per drawn number.
	 */
	private static class DrawStatistics{
	
		String[] numberDelays;
		String[] numberTotals;
		String[] delayOrders;
		String[] delayAverages;
		String[] totalOrders;
		String[] totalPercents;

		String[] jokerDelays;
		String[] jokerTotals;
	}
	
	/**
	 * Every write goes through this handle, and this class never closes it.
	 */
	private SQLiteDatabase database;
	
	DrawDatabaseWriter(SQLiteDatabase database){
		this.database = database;
	}

	/**
	 * Returns a Long when the text parses as an integer, else a Double, else the input unchanged;
	 * null stays null. The text is trimmed before parsing, so " 12 " becomes 12L and "8.5" becomes
	 * 8.5, while "abc" comes back as given, untrimmed.
	 */
	private static Object numericValue(String value) {
		if (value == null)
			return null;
		String trimmed = value.trim();
		try {
			return Long.valueOf(trimmed);
		} catch (NumberFormatException e) {
			// not an integer
		}
		try {
			return Double.valueOf(trimmed);
		} catch (NumberFormatException e) {
			// not a number
		}
		return value;
	}
	
	/**
	 * Reads only the first two fields, the draw ID and date, and attaches an empty DrawStatistics.
	 * It must run before fillDrawDetails, which writes into draw.stats.
	 */
	private DrawRecord parseDraw(String strNumbers[] ){
		DrawRecord draw = new DrawRecord();
		
		draw.drawID = strNumbers[0];
		draw.drawDate = strNumbers[1];
		draw.stats = new DrawStatistics();
		
		return draw;
	}
	
	// Fields 2 and 3 hold the two bonus numbers, the rest the drawn numbers, each as comma-separated values
	private DrawRecord fillDrawDetails(String strNumbers[], DrawRecord draw){
		
		draw.drawBonuses = new String[2];
		draw.stats.jokerDelays = new String[2];
		draw.stats.jokerTotals = new String[2];
		for (int i = 2; i < 4; i++) {
			// Each bonus field is value,delay,total. A line with fewer than four fields, or a
			// field with fewer than three comma values, throws ArrayIndexOutOfBoundsException.
			String params[] = strNumbers[i].split(",");

			draw.drawBonuses[i - 2] = params[0];
			draw.stats.jokerDelays[i - 2] = params[1];
			draw.stats.jokerTotals[i - 2] = params[2];
		}
		
		// Every field from index 4 on is one drawn number, so a line with 9 fields yields 5
		// numbers.
		draw.drawNumbers = new String[strNumbers.length - 4];
		draw.stats.numberDelays = new String[strNumbers.length - 4];
		draw.stats.numberTotals = new String[strNumbers.length - 4];
		draw.stats.delayOrders = new String[strNumbers.length - 4];
		draw.stats.delayAverages = new String[strNumbers.length - 4];
		draw.stats.totalOrders = new String[strNumbers.length - 4];
		draw.stats.totalPercents = new String[strNumbers.length - 4];
		for (int i = 0; i < strNumbers.length - 4; i++) {
			// Seven comma values in this order: number, delay, delay order, delay average, total,
			// total order, percent. The total comes fifth, after the average. For example
			// "7,3,1,8.5,40,2,4.1" gives number 7, delay 3, delay order 1, average 8.5, total 40,
			// total order 2 and percent 4.1.
			String params[] = strNumbers[i + 4].split(",");

			draw.drawNumbers[i] = params[0];
			draw.stats.numberDelays[i] = params[1];
			draw.stats.delayOrders[i] = params[2];
			draw.stats.delayAverages[i] = params[3];
			draw.stats.numberTotals[i] = params[4];
			draw.stats.totalOrders[i] = params[5];
			draw.stats.totalPercents[i] = params[6];
		}

		return draw;
	}
	
	/**
	 * Splits the line on '#', builds the record, then deletes and reinserts this draw's rows using
	 * the statistics taken straight from the line. Joker rows get is_extra_number 0, and rows in
	 * both tables get user_input 0.
	 */
	DrawRecord replaceDrawFromString(String strNumbers){
		
		String params[] = strNumbers.split("#");

		DrawRecord draw = parseDraw(params);
		draw = fillDrawDetails(params, draw);

		database.execSQL("delete from drawsnumbers where draw_id=? and draw_date=?;",
				new Object[] { draw.drawID, draw.drawDate });
		database.execSQL("delete from drawsjokers where draw_id=? and draw_date=?;",
				new Object[] { draw.drawID, draw.drawDate });
		
		for (int i = 0; i < draw.drawBonuses.length; i++)
			database
					.execSQL("INSERT INTO "
							+ "drawsjokers (draw_id, draw_date, draw_number_joker, delay_number_joker, total_appear_number_joker, is_extra_number, user_input) VALUES (?, ?, ?, ?, ?, 0, 0);",
							new Object[] { numericValue(draw.drawID), draw.drawDate,
									numericValue(draw.drawBonuses[i]),
									numericValue(draw.stats.jokerDelays[i]),
									numericValue(draw.stats.jokerTotals[i]) });
		for (int i = 0; i < draw.drawNumbers.length; i++)
			database
					.execSQL("INSERT INTO "
							+ "drawsnumbers (draw_id, draw_date, draw_number, delay_number, delay_order, delay_avg, total_appear_number, total_appear_order, total_percent, user_input) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0);",
							new Object[] { numericValue(draw.drawID), draw.drawDate,
									numericValue(draw.drawNumbers[i]),
									numericValue(draw.stats.numberDelays[i]),
									numericValue(draw.stats.delayOrders[i]),
									numericValue(draw.stats.delayAverages[i]),
									numericValue(draw.stats.numberTotals[i]),
									numericValue(draw.stats.totalOrders[i]),
									numericValue(draw.stats.totalPercents[i]) });
		
		return draw;
	}
	
	/**
	 * Reads drawID, drawDate and the drawNumbers and drawBonus arrays. In one transaction it then
	 * replaces the draw's rows and computes each drawn number's statistics from the rows dated
	 * before drawDate.
	 */
	DrawRecord insertDrawFromJson(JSONObject json){
		Cursor cursor;
		DrawRecord drawRecord = new DrawRecord();
		
		drawRecord.drawID = json.optString("drawID");
		drawRecord.drawDate = json.optString("drawDate");

		JSONArray jArray = json.optJSONArray("drawNumbers");
		
		drawRecord.drawNumbers = new String[jArray.length()];
		for (int i = 0; i < drawRecord.drawNumbers.length; i++) 
			drawRecord.drawNumbers[i] = jArray.optString(i);
		jArray = json.optJSONArray("drawBonus");
    	
		drawRecord.drawBonuses = new String[jArray.length()];
		for (int i = 0; i < drawRecord.drawBonuses.length; i++)
			drawRecord.drawBonuses[i] = jArray.optString(i);
		// The deletes run inside the same transaction as the inserts, so they commit or roll back
		// together with them.
		database.beginTransaction();
		database.execSQL("delete from drawsnumbers where draw_id=? and draw_date=?;",
				new Object[] { drawRecord.drawID, drawRecord.drawDate });
		database.execSQL("delete from drawsjokers where draw_id=? and draw_date=?;",
				new Object[] { drawRecord.drawID, drawRecord.drawDate });
		// Joker rows from this path carry only the number, with no delay or total columns.
		for (int i = 0; i < drawRecord.drawBonuses.length; i++)
			database
					.execSQL("INSERT INTO "
							+ "drawsjokers (draw_id, draw_date, draw_number_joker, is_extra_number, user_input) VALUES (?, ?, ?, 0, 0);",
							new Object[] { numericValue(drawRecord.drawID), drawRecord.drawDate,
									numericValue(drawRecord.drawBonuses[i]) });
		for (int j = 0; j < drawRecord.drawNumbers.length; j++) {
			String delayOrder = "", totalsOrder = "";
            // Delay order is the 0-based cursor position of this number among earlier numbers
            // sorted by delay_number. For example, if earlier numbers sort as 12, 7, 30, then
            // number 7 gets "1". Matching compares text, and a number absent from earlier draws
            // keeps the empty string.
            cursor = database
                    .rawQuery(
                            "select draw_number drawnumber from drawsnumbers a "
                                    + "where draw_date<?"
                                    + " group by draw_number order by delay_number;",
                            new String[] { drawRecord.drawDate });
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals(drawRecord.drawNumbers[j]))
                    delayOrder = String.valueOf(cursor.getPosition());
            }
            cursor.close();
            cursor = database
                    .rawQuery(
                            "select avg(delay_number) from drawsnumbers where "
                                    + "draw_number = CAST(? AS NUMERIC)"
                                    + " and draw_date<?;",
                            new String[] { drawRecord.drawNumbers[j], drawRecord.drawDate });
            // avg() over no rows yields NULL, so delayAverage is null for a number with no earlier
            // rows, and numericValue passes that null on.
            cursor.moveToFirst();
            String delayAverage = cursor.getString(0);
            cursor.close();
            // Totals order works the same way but sorts by how many earlier rows each number has,
            // fewest first.
            cursor = database
                    .rawQuery(
                            "select draw_number from drawsnumbers where "
                                    + "draw_date<?"
                                    + " group by draw_number order by count(*);",
                            new String[] { drawRecord.drawDate });
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals(drawRecord.drawNumbers[j]))
                    totalsOrder = String.valueOf(cursor.getPosition());
            }
            cursor.close();
            // Like the queries above, both counts take only the rows dated before the draw.
            cursor = database
                    .rawQuery(
                            "select round(CAST(count(*)*100 AS REAL)/CAST((select count(*) from "
                                    + "drawsnumbers where draw_date<?) AS REAL),7)"
                                    + " from drawsnumbers where draw_number=CAST(? AS NUMERIC)"
                                    + " and draw_date<? group by draw_number;",
                            new String[] { drawRecord.drawDate, drawRecord.drawNumbers[j], drawRecord.drawDate });
            // The percent is this number's earlier rows times 100 over all earlier rows, rounded
            // to seven decimals, so 40 of 500 rows gives 8.0. With no earlier rows for the number,
            // the grouped query returns nothing and the percent stays "0".
            String totalPercent = "0";
            if (cursor.moveToFirst())
                totalPercent = cursor.getString(0);
            cursor.close();
            // Only the computed orders, average and percent are stored; this path does not set
            // delay_number or total_appear_number.
            database
                    .execSQL("INSERT INTO "
                            + "drawsnumbers (draw_id, draw_date, draw_number, delay_order, delay_avg, total_appear_order, total_percent, user_input) VALUES (?, ?, ?, ?, ?, ?, ?, 0);",
                            new Object[] { numericValue(drawRecord.drawID), drawRecord.drawDate,
                                    numericValue(drawRecord.drawNumbers[j]),
                                    numericValue(delayOrder), numericValue(delayAverage),
                                    numericValue(totalsOrder), numericValue(totalPercent) });
        }
        // Marking success before endTransaction commits every delete and insert together; without
        // it, endTransaction rolls them all back.
        database.setTransactionSuccessful();
        database.endTransaction();
		
		return drawRecord;
	}

}
