/*
 * Narrows the exported Prometheus metric families, including the "up" gauge added by the parent,
 * to those whose names match a configured list of glob patterns. collect treats three states of
 * the include list differently: null exports everything, an empty set exports nothing, and a
 * non-empty set keeps only the families whose whole name matches at least one pattern once that
 * pattern is converted to a Java regex.
 */
package com.ellelin.dmp.context.monitor;

import com.codahale.metrics.MetricRegistry;
import com.ellelin.dmp.context.health.DMPHealthCheckRegistry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilterDropWizardExports extends CustomDropWizarddExports 
{
	public static final String DMP_INCLUDED_PROMETHEUS_METRIC_NAMES = "DMP_INCLUDED_PROMETHEUS_METRIC_NAMES";
	private Set<String> includedMetricNames;

	public FilterDropWizardExports(MetricRegistry registry, DMPHealthCheckRegistry healthCheckRegistry, String strIncludedMetricNames) 
	{
		// Delegates with a null set, so a null string leaves filtering off.
		this(registry, healthCheckRegistry, (Set<String>) null);
		
		if (strIncludedMetricNames != null)
		{
			includedMetricNames = new HashSet<String>();
			// A non-null but blank string leaves the set empty, which makes collect drop every
			// family; otherwise "jvm_*, up" yields the set {jvm_*, up}, and blank entries between
			// commas are ignored.
			if (!strIncludedMetricNames.trim().isEmpty())
			{
				String[] names = strIncludedMetricNames.split(",");
				for (String name : names)
				{
					if (name != null && !name.trim().isEmpty())
					{
						includedMetricNames.add(name.trim());
					}
				}
			}
		}
		
	}
	
	public FilterDropWizardExports(MetricRegistry registry, DMPHealthCheckRegistry healthCheckRegistry, Set<String> includedMetricNames) 
	{
		super(registry, healthCheckRegistry);
		this.includedMetricNames = includedMetricNames;
	}

	@Override
	public List<MetricFamilySamples> collect() {

		List<MetricFamilySamples> mfsList = super.collect();
		if (includedMetricNames != null)
		{
			if (!includedMetricNames.isEmpty())
			{
				// Removing through the iterator keeps the traversal valid while families are
				// dropped from the list.
				Iterator<MetricFamilySamples> iter = mfsList.listIterator();
				while (iter.hasNext()) {
					MetricFamilySamples mfs = iter.next();
					boolean match = false;
					for (String includedMetricName : includedMetricNames)
					{
						// String.matches needs the whole name to match, so "jvm" keeps only a
						// family named exactly jvm, while "jvm*" also keeps jvm_threads; the
						// pattern is converted again for every family and pattern pair.
						if (mfs.name.matches(convertGlobToRegex(includedMetricName)))
						{
							match = true;
							break;
						}
					}
					
					if (!match)
					{
						iter.remove();
					}
				}
			}
			else
			{
				mfsList.clear();
			}
		}

		return mfsList;
	}
	
	/**
	 * Turns a shell-style glob into a regex: outside brackets * becomes .* and ? becomes ., {a,b}
	 * becomes (a|b), a ! right after [ becomes ^, regex metacharacters are escaped, and a
	 * backslash keeps the next character literal; for example "{jvm,process}_*" gives
	 * "(jvm|process)_.*".
	 */
	private static String convertGlobToRegex(String pattern) {
	    StringBuilder sb = new StringBuilder(pattern.length());
	    int inGroup = 0;
	    int inClass = 0;
	    int firstIndexInClass = -1;
	    char[] arr = pattern.toCharArray();
	    for (int i = 0; i < arr.length; i++) {
	        char ch = arr[i];
	        switch (ch) {
	        case '\\':
	            if (++i >= arr.length) {
	                sb.append('\\');
	            } else {
	                char next = arr[i];
	                switch (next) {
	                case ',':
	                    // escape not needed
	                    break;
	                case 'Q':
	                case 'E':
	                    // extra escape needed
	                    sb.append('\\');
	                default:
	                    sb.append('\\');
	                }
	                sb.append(next);
	            }
	            break;
	        case '*':
	            if (inClass == 0)
	                sb.append(".*");
	            else
	                sb.append('*');
	            break;
	        case '?':
	            if (inClass == 0)
	                sb.append('.');
	            else
	                sb.append('?');
	            break;
	        case '[':
	            inClass++;
	            firstIndexInClass = i+1;
	            sb.append('[');
	            break;
	        case ']':
	            inClass--;
	            sb.append(']');
	            break;
	        case '.':
	        case '(':
	        case ')':
	        case '+':
	        case '|':
	        case '^':
	        case '$':
	        case '@':
	        case '%':
	            // Inside a bracket class these characters are already literal, except a ^ in first
	            // position, which would negate the class and so is escaped.
	            if (inClass == 0 || (firstIndexInClass == i && ch == '^'))
	                sb.append('\\');
	            sb.append(ch);
	           break;
	        case '!':
	            if (firstIndexInClass == i)
	                sb.append('^');
	            else
	                sb.append('!');
	            break;
	        case '{':
	            inGroup++;
	            sb.append('(');
	            break;
	        case '}':
	            inGroup--;
	            sb.append(')');
	            break;
	        case ',':
	            if (inGroup > 0)
	                sb.append('|');
	            else
	                sb.append(',');
	            break;
	        default:
	            sb.append(ch);
	        }
	    }
	    return sb.toString();
	 }
}
