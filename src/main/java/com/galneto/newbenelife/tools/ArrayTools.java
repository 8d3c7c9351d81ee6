/*
 * Computes differences between machine lists by matching 12-character ID prefixes through filter,
 * and resets machines to unbound defaults with unique generated names. The difference methods copy
 * their inputs before iterating. builderMachine, however, changes the passed Machine objects in
 * place, so the add-list methods return the callers' own objects, modified.
 */
package com.galneto.newbenelife.tools;

import com.galneto.newbenelife.entities.Machine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayTools {

	
	/** 获取比较本地机器相同的机器  **/
	public static Machine filter(List<Machine> machines,Machine machine){
		// Returns machine only if no entry shares its 12-character ID, otherwise null. The
		// decision is made on reaching the last entry, so an empty list also gives null.
		int index = 0;
		boolean found = false;
		List<Machine> list = new ArrayList<Machine>();
		list.addAll(machines);
		Iterator<Machine> iterator = list.iterator();
		while (iterator.hasNext()) {
			Machine mac = iterator.next();
			index++;
			if(machine.getMachineID12().equals(mac.getMachineID12())){
				found = true;
				continue;
			}else if(index == machines.size()){
				if(found == false){
					return machine;
				}else{
					return null;
				}
			}
		}
		return null;
	}
	
	
	/** 取从老的集合相比 新的集合得到不同 **/
	public static List<Machine> getAddList(List<Machine> oldMachines, List<Machine> nowMachines){
		// Returns the entries of oldMachines missing from nowMachines, e.g. old {A, B} and now {B}
		// give {A}. A null or empty nowMachines gives a copy of all of oldMachines.
		List<Machine> matchedAdds = new ArrayList<Machine>() ;
		//本地机器
		List<Machine> localLlist = new ArrayList<Machine>();
		localLlist.addAll(oldMachines);

		//是否有不同的机器
		if(nowMachines != null && !nowMachines.isEmpty()){
			Iterator<Machine> iterator = localLlist.iterator();
			while (iterator.hasNext()) {
				Machine mac = iterator.next();
				Machine machine= filter(nowMachines, mac);
				if(machine != null){
					matchedAdds.add(machine);
				}
			}
		}else{
			matchedAdds = localLlist;
		}
		return matchedAdds;
	}
	

	/**
	 * 获取全部添加机器
	 **/
	public static List<Machine> getAllAddList(List<Machine> oldMachines, List<Machine> nowMachines){
		//本地机器
		List<Machine> localLlist = new ArrayList<Machine>();
		localLlist.addAll(oldMachines);
		//是否有不同的机器
		if(nowMachines != null && !nowMachines.isEmpty()){
			// The result starts as a copy of nowMachines. Each old machine absent from it is reset
			// and given a name unique within the growing result.
			List<Machine> temp = new ArrayList<>(nowMachines);
			for (Machine mac: localLlist) {
				Machine machine= filter(nowMachines, mac);
				if(machine != null){
					Machine machine1 = builderMachine(machine, nowMachines);
					machine1.setName(AppTools.getCreateMachineSoleName(temp));
					temp.add(machine1);
				}
			}
			return temp;
		}else{
			//本地机器
			List<Machine> matchedAdds = new ArrayList<Machine>() ;

			Machine machine1;
			// With no current machines, each old machine is reset and named in turn: 享优乐-1, 享优乐-2
			// and so on.
			for (Machine mac: localLlist) {
				machine1 = builderMachine(mac, localLlist);
				machine1.setName(AppTools.getCreateMachineSoleName(matchedAdds));
				matchedAdds.add(machine1);
			}
			return matchedAdds;
		}
	}

	/**
	 * 获取全部添加机器
	 **/
	public static List<Machine> getAllAddList(List<Machine> nowMachines){
		//本地机器
		List<Machine> localLlist = new ArrayList<>();
		localLlist.addAll(nowMachines);
		List<Machine> matchedAdds = new ArrayList<>() ;
		Machine machine;
		String Location ;
		for (Machine mac: localLlist) {
			Location = mac.getLocation();
			machine= mac;
			if(machine != null){
				machine = builderMachine(machine, localLlist);
				machine.setName(AppTools.getCreateMachineSoleName(matchedAdds));
				machine.setLocation(Location);
				matchedAdds.add(machine);
			}
		}
		// The caller's list is emptied too, so only the returned list still holds the machines.
		localLlist.clear();
		if(nowMachines != null)
			nowMachines.clear();
        return matchedAdds;
	}


	/**
	 * 设置为默认机器
	 **/
	public static Machine builderMachine(Machine machine,List<Machine> machines) {
		// Changes and returns the same object: unbound, first icon, and a name unique within
		// machines, which the callers above overwrite.
		machine.setMachineID16(machine.getMachineID16());
		machine.setName(AppTools.getCreateMachineSoleName(machines));
		machine.setIconName(AppTools.getIndexForIconImageName(0));
		machine.setBind(false);
		return machine;
	}
	
	/**
	 * 取从老的集合相比 新的集合得到不同
	 **/
	public static List<Machine> getDeleteList(List<Machine> oldMachines, List<Machine> nowMachines){
		// Returns entries of nowMachines missing from oldMachines. The class lock serialises calls
		// to this method only.
		synchronized(ArrayTools.class){
			List<Machine> matchedAdds = new ArrayList<Machine>() ;
			//本地机器
			List<Machine> localLlist = new ArrayList<Machine>();
			localLlist.addAll(nowMachines);
			
			//是否有不同的机器
			Iterator<Machine> iterator = localLlist.iterator();
			while (iterator.hasNext()) {
				Machine mac = iterator.next();
				Machine machine= filter(oldMachines, mac);
				if(machine != null){
					matchedAdds.add(machine);
				}
			}
			
			return matchedAdds;
		}
	}
	
}
