package com.galneto.benelife.tools;

import com.galneto.newbenelife.entities.Machine;

import java.util.Comparator;

/**
 * 数字字符串排序 假设两个对象为num1，num2，如果 1、num1>num2 返回1 2、num1<num2返回-1 3、num1==num2 返回0
 */
public class NameSortCompare implements Comparator<Machine> {

    @Override
    public int compare(Machine machine, Machine machine2) {
        int result = 0;
        try {
            // Compares the numbers after the prefix, so 9 sorts before 10. A name without a number
            // there sorts after the numbered ones, and such names compare equal.
            String name1 = machine.getName().replace("享优乐-", "").trim();
            String name2 = machine2.getName().replace("享优乐-", "").trim();
            int iName1 = name1.matches("-?\\d{1,9}") ? Integer.parseInt(name1) : Integer.MAX_VALUE;
            int iName2 = name2.matches("-?\\d{1,9}") ? Integer.parseInt(name2) : Integer.MAX_VALUE;
            if (iName1 > iName2) {
                return 1;
            } else if (iName1 == iName2) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
