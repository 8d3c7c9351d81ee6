package com.galneto.newbenelife.tools;

import com.galneto.newbenelife.entities.Machine;

import java.util.Comparator;

public class NameSortCompare implements Comparator<Machine>{

	/*
	 * 按名称中的序号比较：返回负数表示 arg0 小于 arg1，
	 * 返回0 表示相等，返回正数表示 arg0 大于 arg1；没有序号的名称排在后面
	 */

	@Override
	public int compare(Machine arg0, Machine arg1) {
		try {
			// "享优乐-2" sorts before "享优乐-10" because the numbers are compared, not the text. Names
			// without a number there sort after the numbered ones, and such names compare equal.
			String val1 = arg0.getName().replace("享优乐-", "").trim();
			String val2 = arg1.getName().replace("享优乐-", "").trim();
			
			int valS1 = val1.matches("-?\\d{1,9}") ? Integer.parseInt(val1) : Integer.MAX_VALUE;
			int valS2 = val2.matches("-?\\d{1,9}") ? Integer.parseInt(val2) : Integer.MAX_VALUE;
			
			if (valS1 > valS2)
				return 1;
			else if (valS1 == valS2)
				return 0;
			else
				return -1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

}
