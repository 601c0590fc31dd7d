package com.taobao.commons.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 1.对注解的目标值值具有下面语义： 
 * 	readonly  	  <br> 
 * 2.存在静态和动态二层检测            <br>
 * 3.动态检测还需要包含单元测试的配合使用 <br>
 * 4.建议使用范围 <br>
 * 	方法 字段 参数对象 返回值对象<br>
 * 
 * 注::<br>
 * 1.当作用在接口或类型上 表示其接口 或 类型 暴露的方法均按readonly做语义检测<br>
 * 2.对于Apache common的beanutils框架还需要做好setter方法的要求进行测试检测setter方法的准确性
 * 3.该标签返回值普通类型是按void语义<br>
 * 		a)8种基本类型和String类型是不可被修改即视为满足readonly语义<br>
 * 		b)对于数组可以视为是满足readonly语义 <br>
 * 		d)对于基本类型数组、Guava Table和ImmutableXXX、immutable Valueobject视为满足readonly语义 <br>
 * 		e)除了以上情形的其他类型的数组是不满足readonly语义 <br>
 * 		f)null值即视为满足readonly语义 <br>
 * 
 * 
 * @example<br>
 * 
 * @ReadOnly<br>
 * 	List<String> getStrList();<br>
 *
 *
 *  @NotNull<br> 
 * 	public List<String> getStrList();<br>
 *	
 *	ServiceLoader<Service> getServiceLoader();<br>
 *  
 *	fun()<br>
 *		public String fun1(String [] args); Fine<br>   
 *		public String fun2(int [] args); Fine<br> 
 * 		@NotNull public String fun2([readonly] @NonNull String name); this is immutable Valueobject is also fine
 *	  	public String fun3(NormalObject name); wrong!<br>
 *
 */
@Documented
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.TYPE, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.CLASS)
public @interface ReadOnly {

}
