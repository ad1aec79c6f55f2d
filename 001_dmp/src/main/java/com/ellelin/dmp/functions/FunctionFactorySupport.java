/*
 * Static helpers that pick function factory descriptors out of a component descriptor's
 * contributions. Every list query goes through one filter on contribution kind, optional type and,
 * for factory descriptors, a required interface name, and results keep the contributions' order.
 * The BKM and BTL variants only fix the interface name to one of the constants below, while
 * findFunctionFactory scans by factory id instead.
 */
package com.ellelin.dmp.functions;

import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.component.descriptor.DescriptorElement;
import com.ellelin.dmp.component.descriptor.FunctionFactoryDescriptor;

import java.util.ArrayList;
import java.util.List;

public class FunctionFactorySupport {

	/**
	 * Interface names are compared by exact string equality against each factory's declared
	 * interface list.
	 */
	public static final String BusinessKnowledgeModelInterfaceName = BusinessKnowledgeModel.class.getName();
	public static final String BusinessTermProviderInterfaceName = "com.ellelin.dmp.functions.BusinessTermProvider"; //$NON-NLS-1$
	public static final String BindingFunctionInterfaceName = BindingFunction.class.getName();
	public static final String BoxcaringFunctionInterfaceName = "com.ellelin.dmp.functions.DMPBoxcaringFunction"; //$NON-NLS-1$
	
	private FunctionFactorySupport(){		
	}
	
	/**
	 * Keeps contributions whose kind equals the given kind; a null type accepts any type, and a
	 * null interface name skips the interface test. The interface test applies only to
	 * FunctionFactoryDescriptor elements, so other elements with matching kind and type pass it.
	 * For example, kind "factory", type "function" and interface X drops a factory that lists only
	 * Y.
	 */
	private static List<DescriptorElement> _getMatchingContributions(ComponentDescriptor compDesc, String kind, String type, String interfaceName){
		List<DescriptorElement> contribs = compDesc.getContributions();
		List<DescriptorElement> matchingContribs = new ArrayList<DescriptorElement>(contribs.size());
		for (DescriptorElement nextContrib:contribs){
			if (kind.equals(nextContrib.getKind())){
				DescriptorElement matchingContrib = nextContrib;
				if ((type != null) && !type.equals(nextContrib.getType())){
					matchingContrib = null;
				}
				if ((matchingContrib != null) && (nextContrib instanceof FunctionFactoryDescriptor) && (interfaceName != null)){
					List<String> interfaces = ((FunctionFactoryDescriptor)nextContrib).getInterfaces();
					if (!interfaces.contains(interfaceName)){
						matchingContrib = null;
					}					
				}
				if (matchingContrib != null){
					matchingContribs.add(matchingContrib);
				}
			}
		}
		return matchingContribs;
	}
	
	private static FunctionFactoryDescriptor[] _getFunctionFactories(ComponentDescriptor compDesc, String interfaceName){
		List<DescriptorElement> contribs = _getMatchingContributions(compDesc, "factory", "function", interfaceName); //$NON-NLS-1$ //$NON-NLS-2$
		// The array matches the filtered list one to one; a matching element that is not a
		// FunctionFactoryDescriptor leaves its slot null.
		FunctionFactoryDescriptor[] funcFactories = new FunctionFactoryDescriptor[contribs.size()];
		for (int i=0;i<contribs.size();i++){
			DescriptorElement nextContrib = contribs.get(i);
			if (nextContrib instanceof FunctionFactoryDescriptor){
				funcFactories[i] = (FunctionFactoryDescriptor)contribs.get(i);
			}
		}
		return funcFactories;
	}
	
	public static FunctionFactoryDescriptor findFunctionFactory(ComponentDescriptor compDesc, String factoryId){	// search all contributions of component descriptor to find first one with matching factory id
		List<DescriptorElement> contribs = compDesc.getContributions();
		for (DescriptorElement nextElement:contribs){
			// factoryId must be non-null, since equals is called on it.
			if ((nextElement instanceof FunctionFactoryDescriptor) && factoryId.equals(((FunctionFactoryDescriptor)nextElement).getId()))
				return (FunctionFactoryDescriptor)nextElement;
		}
		return null;		
	}
	
	public static FunctionFactoryDescriptor[] getFunctionFactories(ComponentDescriptor compDesc, String interfaceName){ // returns list of functions factories in component with implementation of specific function
		return _getFunctionFactories(compDesc, interfaceName);
	}
	
	public static FunctionFactoryDescriptor[] getFunctionFactories(ComponentDescriptor compDesc){ // returns list of function factories in component 
		// A null interface name still limits results to kind factory and type function.
		return getFunctionFactories(compDesc,null);
	}
	
	public static FunctionFactoryDescriptor[] getBKMFunctionFactories(ComponentDescriptor compDesc){
		return getFunctionFactories(compDesc, BusinessKnowledgeModelInterfaceName);
	}
	
	public static FunctionFactoryDescriptor[] getBTLFunctionFactories(ComponentDescriptor compDesc){
		return getFunctionFactories(compDesc, BusinessTermProviderInterfaceName);
	}
	
}
