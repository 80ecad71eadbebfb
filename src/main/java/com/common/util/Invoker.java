/*
 * Base for JDK dynamic proxies: a subclass supplies the target through getTarget and decides
 * around each call with before and after. getProxy builds a proxy once, routing every call to
 * invoke. The proxy implements the target class's directly declared interfaces plus any extra
 * interfaces set earlier. The interface list and the proxy are cached on first use, so
 * setExtInterfaces and the target must be in place before the first getProxy call.
 */
package com.common.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class Invoker<T> implements InvocationHandler {
	
	protected T target;
	
	private T proxy;
	
	/**
	 * 继承的接口类
	 */
	private Class[] extInterfaces;
	
	/**
	 * 目标接口类
	 */
	private Class[] targetInterfaces;
	
	public Invoker() {
	}
	
	public void setExtInterfaces(Class[] extInterfaces){
		this.extInterfaces = extInterfaces;
	}
	
	/**
	 * 设置被代理类
	 * @param target
	 */
	public void setTarget(T target){
		this.target = target;
	}

	/**
	 * 获取被代理类
	 * @return
	 */
	public abstract T getTarget();
	
	/**
	 * 取目标接口类
	 * @return
	 */
	private Class[] getTargetInterfaces() {
		// getInterfaces lists only interfaces declared directly on the target's class, not ones
		// from its superclasses.
		if(targetInterfaces!=null)
			return targetInterfaces;
		Class[] classArray = getTarget().getClass().getInterfaces();
		if(extInterfaces!=null){
			List list = null;
			for(int n=0;n<extInterfaces.length;n++){
				String className = extInterfaces[n].getName();
				boolean isContinue = false;
				for(int i=0;i<classArray.length;i++){
					
					// Compared by name, so an extra interface the target already declares is not
					// added twice.
					if(className.equals(classArray[i].getName())){
						isContinue = true;
						break;
					}
				}
				if(!isContinue){
					if(list==null)
						list=new ArrayList();
					try {
						// Loaded again by name through Class.forName instead of using the given
						// Class; a name that cannot be found is printed and skipped.
						list.add(Class.forName(className));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// Extra interfaces come first, then the target's own, so extras {A} over target
			// interfaces {B, C} give {A, B, C}.
			if(list!=null){
				for(int i=0;i<classArray.length;i++){
					list.add(classArray[i]);
				}
				classArray =(Class[])list.toArray(new Class[list.size()]);
			}
		}
		targetInterfaces = classArray;
		return classArray;
	}
 
	/**
	 * 产生代理类
	 * @return
	 */
	public T getProxy() {
		if(proxy==null){
			T t = getTarget();
			Class[] classArray = getTargetInterfaces();
			proxy = (T)Proxy.newProxyInstance(
					//使用Proxy 生成代理的时候，它使用指定的类装载器和一组接口及调用处理器生成动态代理类实例   
					t.getClass().getClassLoader(), //类加载器  
					classArray, //一组接口 
					this); //一个InvocationHandler对象
		}
		return proxy;
	}

	/**
	 * 当你调用代理时，实际上会执行的方法
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = null;
 
		// When before returns false the target is not called and after receives a null result.
		if (before(method, args))
			try {
				result = method.invoke(getTarget(), args);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// The target's own exception reaches the caller, not the reflection wrapper.
				throw e.getTargetException();
			}
		// The proxy caller gets whatever after returns, so after can replace the target's result.
		return after(result, method, args);
	}

	public abstract boolean before(Method method, Object[] args);
	public abstract Object after(Object result, Method method, Object[] args);

}
