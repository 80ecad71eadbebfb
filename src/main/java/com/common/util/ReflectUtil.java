/*
 * Creates objects, calls methods and reads or writes fields by name through reflection, choosing a
 * constructor or method by matching the runtime classes of the given arguments. Passing a Class
 * instead of an object selects static members. Failures are printed or swallowed and turned into a
 * null result, so a caller cannot tell a null return value from an error.
 */
package com.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes","unchecked","restriction"})
public class ReflectUtil {
	// Maps each primitive name and its wrapper class name to the primitive name, so an int
	// parameter and an Integer argument compare as equal.
	public static Map map=new HashMap();
	static{
			map.put("int", "int");
			map.put("java.lang.Integer", "int");
			map.put("long", "long");
			map.put("java.lang.Long", "long");
			map.put("float", "float");
			map.put("java.lang.Float", "float");
			map.put("double", "double");
			map.put("java.lang.Double", "double");
			map.put("boolean", "boolean");
			map.put("java.lang.Boolean", "boolean");
			map.put("short", "short");
			map.put("java.lang.Short", "short");
			map.put("byte", "byte");
			map.put("java.lang.Byte", "byte");
			map.put("char", "char");
			map.put("java.lang.Character", "char");
	}
	// Looks up the normalized name for a type name, passing the name itself as the fallback.
	private static String get(String key){
		return Common.checkNull(map.get(key),key);
	}
	public static Object newInstance(String clsName,Object...args){
		try {
			Class cls=Class.forName(clsName);
			return newInstance(cls,args);
		} catch (ClassNotFoundException e) {
		}
		return null;
	}
	public static Object newInstance(Class cls,Object...args){
		try {
			Constructor constructor=null;
				// With no arguments, only the public no-argument constructor is used.
				if(args!=null&&args.length>0){
					List unique=new ArrayList();
					Class[] clses=new Class[args.length];
					for (int i = 0; i < args.length; i++) {
							unique.add(args[i]);
							}
						Constructor[] constructors=cls.getConstructors();
						// The first match wins: same parameter count, and each argument is either
						// an instance of the parameter type or of the same primitive family. For a
						// constructor (int, String) with arguments (5, "a"), int.class rejects the
						// Integer 5, but both names normalize to "int", so that constructor is
						// chosen.
						for (int i = 0; i < constructors.length; i++) {
							Constructor cons=constructors[i];
							Class[] parameterTypes=cons.getParameterTypes();
							if(clses.length==parameterTypes.length){
								List ids=new ArrayList();
								for (int j = 0; j < parameterTypes.length; j++) {
									ids.add(parameterTypes[j]);
								}
								boolean equal=true;
								for (int j = 0; j < unique.size(); j++) {
									Object arg=unique.get(j);
									Class paramType=(Class)ids.get(j);
									// A null argument fails isInstance and then throws on
									// getClass, which ends in the catch with a null result.
									if(!paramType.isInstance(arg)&&!get(paramType.getName()).equals(get(arg.getClass().getName()))){
										equal=false;
										break;
									}
								}
								if(equal){
									constructor=cons;
									break;
								}
							}
						}
						if(constructor==null){
							throw new Exception("构造函数为空:"+cls.getName()+" "+Common.join(args, ", "));
						}
				}else{
					constructor=cls.getConstructor();
				}
				return constructor.newInstance(args);
		} catch (ClassNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static Object invoke(Class cls,Object obj,String name,Object...args){
		try {
			// The class comes from obj, or is obj itself when obj is a Class; a non-null cls
			// overrides both.
			Class cls_=(obj instanceof Class)?(Class)obj:(obj!=null?obj.getClass():null);
			if(cls!=null)cls_=cls;
			Method method=null;
			if(args!=null&&args.length>0){
				List unique=new ArrayList();
				Class[] clses=new Class[args.length];
				for (int i = 0; i < args.length; i++) {
						unique.add(args[i]);
						}
					// getDeclaredMethods lists only methods declared on cls_ itself, so an
					// inherited method is found only when cls names the declaring class.
					Method[] methods=cls_.getDeclaredMethods();
					for (int i = 0; i < methods.length; i++) {
						Method meth=methods[i];
						if(!name.equals(meth.getName()))continue;
						Class[] parameterTypes=meth.getParameterTypes();
						if(clses.length==parameterTypes.length){
							List ids=new ArrayList();
							for (int j = 0; j < parameterTypes.length; j++) {
								ids.add(parameterTypes[j]);
							}
							boolean equal=true;
							for (int j = 0; j < unique.size(); j++) {
								Object arg=unique.get(j);
								Class paramType=(Class)ids.get(j);
								if(!paramType.isInstance(arg)&&!get(paramType.getName()).equals(get(arg.getClass().getName()))){
									equal=false;
									break;
								}
							}
							if(equal){
								method=meth;
								break;
							}
						}
					}
					if(method==null){
						throw new Exception("函数为空:"+name+" "+Common.join(args,", "));
					}
			}else{
				method=cls_.getDeclaredMethod(name);
			}
			// Lets private and other non-public methods be called.
			method.setAccessible(true);
			// A Class receiver means a static call, so null is passed as the target.
			obj=(obj instanceof Class)?null:obj;
			return method.invoke(obj, args);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return null;		
	}
	public static Object invoke(String clsName,Object obj,String name,Object...args){
		try {
			Class cls=Class.forName(clsName);
			return invoke(cls,obj,name,args);
		} catch (ClassNotFoundException e) {
		}
		return null;	
	}
	// Looks the method up on obj's own class, or on obj when it is a Class.
	public static Object func(Object obj,String name,Object...args){
		return invoke((Class)null,obj,name,args);	
	}

	
	public static void setProperty(Object obj,String name,Object value){
		try {
			Class cls=(obj instanceof Class)?(Class)obj:obj.getClass();
			// Only fields declared on that exact class are found, not inherited ones;
			// setAccessible opens private fields.
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			obj=(obj instanceof Class)?null:obj;
			field.set(obj, value);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	
	}
	public static Object getProperty(Object obj,String name){
		try {
			Class cls=(obj instanceof Class)?(Class)obj:obj.getClass();
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			obj=(obj instanceof Class)?null:obj;
			return field.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	return null;
	}
		
}
