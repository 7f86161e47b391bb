/*
 * Parses C header text into a map from struct name to member descriptions. parseStruct keeps each
 * member's trailing comment, and parseStructSize keeps each member's width in bits. Both parse
 * methods read the file line by line with a two-state flag. They collect one block from a line
 * containing "struct" up to the next line containing "}", pass the block to their matching deal
 * method, and clear the buffer for the next block. The deal methods take the struct name,
 * normalise each inner line, split it into type and name, and store "type|name|extra" strings;
 * getVarSizeByType supplies a bit width when none is written.
 */
package EvteRo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Struc {

	/**
	 * The caller owns the map and results are added to it; a struct name that appears twice keeps
	 * only its last block. Open or read errors are printed, and the method returns with whatever
	 * blocks were already finished.
	 */
	public static void parseStruct(String filePath, Map<String, List<String>> structTypeToMember) {
        List<String> paraList = new ArrayList<String>();
        int flagStruct = 0;
        try (InputStreamReader isR = new InputStreamReader(new FileInputStream(filePath), "utf-8");
            BufferedReader bufferedReader = new BufferedReader(isR)) {
            String line = null;
           
            while ((line = bufferedReader.readLine()) != null) {
        		// Lines outside a block are ignored until one contains "struct"; that opening line
        		// is kept because a non-typedef block takes its name from it.
        		if(flagStruct == 0) {
        			if(line.contains("struct")) {
        				paraList.add(line);
        				flagStruct = 1;
        			}			
        		}
        		else if(flagStruct == 1) {
        			// The closing line is added before the block is handed over, since a typedef
        			// block takes its name from this last line.
        			if(line.contains("}")) {
        				flagStruct = 0;
                		paraList.add(line); 			
                		dealdataStruct(paraList, structTypeToMember);
                		paraList.clear();
        			}
        			else {
            			paraList.add(line);        				
        			}
        		}
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Expects data[0] to be the opening line and the last entry to be the closing line; only the
	 * entries between them are treated as members.
	 */
	public static void dealdataStruct(List<String> data, Map<String, List<String>> structTypeToMember) {
		String structName;
		// For a typedef the name follows the closing brace: "} SYS_CTRL_TAB;" loses its spaces,
		// then everything from ';', then the '}', giving "SYS_CTRL_TAB".
		if(data.get(0).startsWith("typedef")) {
			structName = data.get(data.size() - 1);
			structName = structName.replaceAll("[\\s]+", "");
			structName = structName.replaceAll(";.*", "");
			structName = structName.replaceAll("}", "");
		}
		else {
			// Otherwise the opening line is used, with the brace turned into a space and the
			// result trimmed, so "struct  Foo {" becomes "struct Foo".
			structName = data.get(0);
			structName = structName.replaceAll("[\\s]+", " ");
			structName = structName.replaceAll("[\\s]*\\{", " ");
			structName = structName.trim();
		}
    	
    	List<String> list = new ArrayList<>();
		for(int i = 1; i < data.size() - 1; i++) {
			String dealData = data.get(i);
			String note = new String();
	    	if(dealData.contains("/")) {
	    		int iNoteBegin = dealData.indexOf('/')+2; 
	    		int iNoteEnd = dealData.lastIndexOf("*/");  
	    		if(iNoteEnd == -1) {
	    			iNoteEnd = dealData.length();
	    		}
	    		note = dealData.substring(iNoteBegin, iNoteEnd);
	    		note = note.trim();
	    	}

			// Cutting from '/', ':' and ';' leaves only the declaration. The " *" replacement runs
			// both before and after whitespace is collapsed so the star always joins its type,
			// e.g. "short  * fds;" becomes "short* fds".
			dealData = dealData.replaceAll("/.*", " "); 
    		dealData = dealData.replaceAll(":.*", "");  
    		dealData = dealData.replaceAll(";.*", "");  
			dealData = dealData.replaceAll(" \\*", "*");
			dealData = dealData.replaceAll("[\\s]+", " ");
			dealData = dealData.replaceAll(" \\*", "\\*");
			dealData = dealData.trim();     
			
			int iTypeIndex = 0; //如：short* fds F
			int iNameIndex = 0;
			// With a star the type ends just after the last '*' and the name skips one space;
			// without one the split is at the last space, so "unsigned int x" gives type "unsigned
			// int" and name "x".
			if(dealData.contains("*")) {
				iTypeIndex = dealData.lastIndexOf("*") + 1; 
				iNameIndex = iTypeIndex;  
				if(dealData.charAt(iTypeIndex) == ' ')  {
					iNameIndex = iTypeIndex + 1;
				}
			}
			else {
				iTypeIndex = dealData.lastIndexOf(" ");  
				iNameIndex = iTypeIndex + 1;
			}   
			
			// Lines with no space, such as a lone "{" or an empty line, give index -1 and are
			// dropped.
			if(iTypeIndex > 0 && iNameIndex > 0) {
				String varType = dealData.substring(0, iTypeIndex);
				String varName = dealData.substring(iNameIndex, dealData.length());
				String strTypeAndName = varType + "|" + varName + "|" + note;
				list.add(strTypeAndName);				
			}
		}
		structTypeToMember.put(structName, list);
	}
		
	
	
	
	
	
	/**
	 * Uses the same block scanning as parseStruct, but each block goes to dealdataStructSize, so
	 * members carry bit widths instead of notes.
	 */
	public static void parseStructSize(String filePath, Map<String, List<String>> structTypeToMember) {
        List<String> paraList = new ArrayList<String>();
        int flagStruct = 0;
        try (InputStreamReader isR = new InputStreamReader(new FileInputStream(filePath), "utf-8");
            BufferedReader bufferedReader = new BufferedReader(isR)) {
            String line = null;
           
            while ((line = bufferedReader.readLine()) != null) {
        		if(flagStruct == 0) {
        			if(line.contains("struct")) {
        				paraList.add(line);
        				flagStruct = 1;
        			}			
        		}
        		else if(flagStruct == 1) {
        			if(line.contains("}")) {
        				flagStruct = 0;
                		paraList.add(line); 			
                		dealdataStructSize(paraList, structTypeToMember);
                		paraList.clear();
        			}
        			else {
            			paraList.add(line);        				
        			}
        		}
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	
	/**
	 * Produces "type|name|bits" entries; comments are removed rather than kept, and the struct
	 * name is found as in dealdataStruct.
	 */
	private static void dealdataStructSize(List<String> data, Map<String, List<String>> structTypeToMember) {
		String structName;
		if(data.get(0).startsWith("typedef")) {
			structName = data.get(data.size() - 1);
			structName = structName.replaceAll("[\\s]+", "");
			structName = structName.replaceAll(";.*", "");
			structName = structName.replaceAll("}", "");
		}
		else {
			structName = data.get(0);
			structName = structName.replaceAll("[\\s]+", " ");
			structName = structName.replaceAll("[\\s]*\\{", " ");
			structName = structName.trim();
		}
    	
    	List<String> list = new ArrayList<>();
		for(int i = 1; i < data.size() - 1; i++) {
			String dealData = data.get(i);

			dealData = dealData.replaceAll("/.*", " "); 
    		dealData = dealData.replaceAll(";.*", "");  
			dealData = dealData.replaceAll(" \\*", "*");
			dealData = dealData.replaceAll("[\\s]+", " ");
			dealData = dealData.replaceAll(" \\*", "\\*");
			// ':' is kept here and its surrounding spaces removed, so a bit-field such as "int f :
			// 3" ends up as name "f:3" after the split.
			dealData = dealData.replaceAll(" ?: ?", ":");
			dealData = dealData.trim();     
			
			int iTypeIndex = 0; //如：short* fds F
			int iNameIndex = 0;
			if(dealData.contains("*")) {
				iTypeIndex = dealData.lastIndexOf("*") + 1; 
				iNameIndex = iTypeIndex;  
				if(dealData.charAt(iTypeIndex) == ' ')  {
					iNameIndex = iTypeIndex + 1;
				}
			}
			else {
				iTypeIndex = dealData.lastIndexOf(" ");  
				iNameIndex = iTypeIndex + 1;
			}   
			
			if(iTypeIndex > 0 && iNameIndex > 0) {
				String varType = dealData.substring(0, iTypeIndex);
				String varName = dealData.substring(iNameIndex, dealData.length());
				// A name with one ':' uses the written width, so "f:3" stores name "f" and 3 bits;
				// otherwise the width comes from the type.
				String [] varNameAndSize = varName.split(":");
				int varSize = 0;
				if(varNameAndSize.length == 2) {
					varName = varNameAndSize[0].trim();
					varSize = Integer.parseInt(varNameAndSize[1].trim());
				}
				else {
					varSize = getVarSizeByType(varType);
					
				}
				
				String strTypeAndName = varType + "|" + varName + "|" + varSize;
				list.add(strTypeAndName);				
			}
		}
		structTypeToMember.put(structName, list);
	}
	
	
	/**
	 * Returns bits: char 8; short 16; int, float, unsigned int, UINT32 and any pointer 32; double
	 * or anything containing "long" 64. Pointers are tested before "long", so "long*" gives 32.
	 * Other types, such as "unsigned char", keep the default 4 bytes and give 32.
	 */
	private static int getVarSizeByType(String varType) {
		int varSize = 4;
		if(varType.equals("char")) {
			varSize = 1;
		}
		else if(varType.contains("short") && !varType.contains("*")) {
			varSize = 2;
		}
		else if(varType.equals("int") || varType.equals("float") || varType.equals("unsigned int") || varType.equals("UINT32") ||varType.contains("*")) { // *直接按照4
			varSize = 4;
		}
		else if(varType.equals("double") || varType.contains("long")) {
			varSize = 8;
		}
		varSize *= 8;
		return varSize;
	}

	
	/**
	 * Parses the header named by args[0], or a built-in path, and prints each struct name followed
	 * by its members, each ending in ';', in HashMap order.
	 */
	public static void main(String [] args) {
		Map<String, List<String>> structTypeToMember = new HashMap<>();
		parseStruct(args.length > 0 ? args[0] : "C:\\Users\\Administrator\\Desktop\\new\\include\\DspCtrlTab.h", structTypeToMember);
		Iterator<Map.Entry<String, List<String>>> it = structTypeToMember.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			System.out.println(entry.getKey());
			List<String> list = entry.getValue();
			for(int i = 0; i<list.size(); i++) {
				System.out.println(list.get(i) + ";");
			}
			System.out.println();
		}
	}
}
