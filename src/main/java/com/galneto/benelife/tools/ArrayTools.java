/*
 * Compares machine lists by the 12-character ID prefix to find the machines one list has and the
 * other lacks. It also prepares machines for storage by resetting their name, icon and bind state.
 * All comparisons go through filter, which returns its machine when no entry of the given list
 * shares its prefix, and null otherwise. The getAllAddList overloads give each machine the next
 * free default name among those already placed. Returned lists hold the same Machine objects as
 * the inputs, changed in place.
 */
package com.galneto.benelife.tools;

import com.galneto.newbenelife.entities.Machine;

import java.util.ArrayList;
import java.util.List;

public class ArrayTools {

    public static List<Machine> getDeleteList(List<Machine> rightList, List<Machine> reqList) {

        // Holds the class lock for the whole comparison. Returns the machines of reqList that no
        // entry of rightList matches: right {A, B} and req {B, C} give [C]. An empty rightList
        // gives an empty result, because filter returns null against an empty list.
        synchronized (ArrayTools.class) {
            List<Machine> tempList = new ArrayList<Machine>();
            List<Machine> mList = new ArrayList<Machine>();
            mList.addAll(reqList);
            for (Machine machine : mList) {
                Machine m = filter(rightList, machine);
                if (m != null) {
                    tempList.add(m);
                }
            }
            return tempList;
        }

    }

    /**
     * 动态返回需要新增的list集合~
     *
     * @param rightList
     *            数据库设备列表
     * @param reqList
     *            请求后服务器返回设备列表
     */
    public static List<Machine> getAddList(List<Machine> rightList, List<Machine> reqList) {

        List<Machine> tempList = new ArrayList<Machine>();
        tempList.addAll(rightList);

        List<Machine> sqlList = tempList;
        List<Machine> addList;

        // With no request list, every machine of rightList counts as new. Otherwise only those
        // missing from reqList count: right {A, B} and req {B, C} give [A].
        if (reqList == null || reqList.isEmpty()) {

            addList = sqlList;
        } else {

            addList = new ArrayList<Machine>();
            List<Machine> mList = new ArrayList<Machine>();
            mList.addAll(sqlList);
            for (Machine machine : mList) {
                Machine m = filter(reqList, machine);
                if (m != null) {
                    addList.add(m);
                }
            }
        }
        return addList;
    }

    /**
     * 服务器返回来后添加所有设备列表集合
     */
    public static List<Machine> getAllAddList(List<Machine> reqList) {

        List<Machine> tempList = new ArrayList<Machine>();
        tempList.addAll(reqList);

        List<Machine> addList = new ArrayList<Machine>();
        for (Machine machine : tempList) {
            // Location is read before builderMachine runs and set back after renaming.
            String machLocation = machine.getLocation();

            if (machine != null) {
                machine = builderMachine(machine, tempList);
                // Replaces the name set by builderMachine with the lowest free name among the
                // machines placed so far, so three machines end up numbered 1, 2 and 3 in input
                // order.
                machine.setName(AppTools.getCreateMachineSoleName(addList));
                machine.setLocation(machLocation);
                addList.add(machine);
            }
        }

        /** 临时保存的List完成了它的使命，将它销毁了吧~ */
        tempList.clear();
        if (reqList != null) {
            // The caller's reqList is emptied too, so the machines remain only in the returned
            // list.
            reqList.clear();
        }
        return addList;
    }

    public static List<Machine> getAllAddList(List<Machine> rightList, List<Machine> reqList) {

        List<Machine> tempList = new ArrayList<Machine>();
        tempList.addAll(rightList);

        List<Machine> addList;
        List<Machine> macList;
        if (reqList == null || reqList.isEmpty()) {
            // No request list: every rightList machine is reset and numbered 1 to n in order.
            macList = new ArrayList<Machine>();
            for (Machine machine : tempList) {
                machine = builderMachine(machine, tempList);
                machine.setName(AppTools.getCreateMachineSoleName(macList));
                macList.add(machine);
            }
            addList = macList;
        } else {

            // The result starts with the request machines. Each rightList machine missing from
            // reqList is appended with the next free number after theirs, so requests named -1 and
            // -2 plus one new machine give the new one -3.
            macList = new ArrayList<Machine>(reqList);
            for (Machine machine : tempList) {
                Machine m = filter(reqList, machine);
                if (m != null) {
                    m = builderMachine(m, reqList);
                    m.setName(AppTools.getCreateMachineSoleName(macList));
                    macList.add(m);
                }
            }

            addList = macList;
        }
        return addList;
    }

    /**
     * 对象过滤,存在列表中就返回null,不存在列表中就返回该Object
     *
     * @param leftList
     *            过滤右值
     * @param Obj
     *            过滤左值
     */
    public static Machine filter(List<Machine> leftList, Machine Obj) {
        Machine temp = null;
        List<Machine> tempList = new ArrayList<Machine>();
        tempList.addAll(leftList);
        boolean isContains = false;
        int j = 0;

        // Returns Obj only when the last entry is reached and no match has been seen. A match on
        // any entry ends with null, and an empty list also gives null.
        for (Machine machine : tempList) {
            j = j + 1;
            if (Obj.getMachineID12().equals(machine.getMachineID12())) {
                isContains = true;
                continue;
            } else {
                // Checked against the live list size while the loop walks the copy. Skipping every
                // entry before the last leaves the verdict to the final element.
                if (j != leftList.size()) {
                    continue;
                }
                if (isContains) {
                    return temp;
                } else {
                    return Obj;
                }
            }
        }
        return temp;
    }

    public static Machine builderMachine(Machine machine, List<Machine> macList) {
        machine.setMachineID16(machine.getMachineID16());
        // Mutates and returns the same object. The name is the lowest free one in macList, so if
        // the machine is already in that list its own current name counts as taken.
        machine.setName(AppTools.getCreateMachineSoleName(macList));
        machine.setIconName(AppTools.getIndexForIconImageName(0));
        machine.setBind(false);
        return machine;
    }

}
