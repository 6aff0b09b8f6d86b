package flowanalysis.policy;

import data.DexMethod;
import data.Hierarchy;
import data.instruction.AbstractInstruction;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import rifl.spec.Category;
import rifl.spec.RIFLSpecification;
import rifl.spec.SecurityDomain;
import rifl.spec.dalvik.DalvikChannel;
import rifl.spec.dalvik.DalvikParameter;
import rifl.utils.RIFLPolicyWrapper;

/**
 * Wrapper that interprets a given RIFL specification as policy.
 * The security domain 'BOTTOM' is mapped to LOW, every other
 * domain is mapped to HIGH.
 */
public class RIFLPolicyImpl
	implements Policy, PolicyCategory
{

	// index of the return value among the parameters of a method
	private final static int RETURN_VALUE = 0;

	// the wrapped RIFL policy specification
	private final RIFLPolicyWrapper<DalvikChannel, DalvikChannel> riflPolicy;

	/**
	 * Used to find overridden methods, so a specification entry for a supertype method also covers
	 * its overrides.
	 */
	private final Hierarchy hierarchy;

	public RIFLPolicyImpl (RIFLSpecification<DalvikChannel, DalvikChannel> specification, Hierarchy hierarchy)
	{
		this.riflPolicy = new RIFLPolicyWrapper<DalvikChannel, DalvikChannel>(specification);
		this.hierarchy = hierarchy;
	}

	@Override
	public boolean isForbiddenSinkCall (SignatureKey key)
	{
		SecurityLevel[] args = key.getArgumentLevels();
		// The call is forbidden if it breaks the specification of any method in the overridden
		// set.
		Set<DexMethod> methods = this.hierarchy.getOverriddenMethods(key.getMethod());

		for (DexMethod method : methods)
		{
			if (isForbiddenSinkCall(args, method))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isForbiddenSinkCall (SecurityLevel[] args, DexMethod method)
	{
		// Unspecified parameters default to HIGH, so only parameters with the BOTTOM domain can
		// reject an argument.
		SecurityLevel[] params = getMethodSignature(method, SecurityLevel.HIGH);

		// args must not be longer than the signature, or params[i] throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++)
		{
			if (!args[i].isLessOrEqual(params[i])) return true;
		}
		return false;
	}

	@Override
	public boolean returnsSecretInformation (SignatureKey key)
	{
		Set<DexMethod> methods = this.hierarchy.getOverriddenMethods(key.getMethod());

		for (DexMethod method : methods)
		{
			if (returnsSecretInformation(method)) { return true; }
		}
		return false;
	}

	private boolean returnsSecretInformation (DexMethod method)
	{
		DalvikParameter[] params = getParameters(method);
		// get the security domain of the return parameter
		SecurityDomain dom = riflPolicy.getSecurityDomain(params[RETURN_VALUE]);

		// check if the domain is defined in the specification, if not then don't declare
		// the method as source. Also, if the domain translates to anything else but HIGH,
		// then we don't declare it either.
		return (dom != null && translateDomain(dom) == SecurityLevel.HIGH);
	}

	@Override
	public SecurityLevel[] getEntryPointArgumentLevels (DexMethod method)
	{
		// Entry-point parameters without a domain are treated as LOW.
		return getMethodSignature(method, SecurityLevel.LOW);
	}

	@Override
	public Set<String> getSourceCategoriesOfEntryPoint (DexMethod method)
	{
		// All category queries, source and sink, return the same union over every parameter,
		// including the return value.
		return getCategories(method);
	}

	@Override
	public Set<String> getSourceCategoriesOfGetter (DexMethod method)
	{
		return getCategories(method);
	}

	@Override
	public Set<String> getSourceCategoriesOfStringArgumentSensitiveGetter (DexMethod method, DexMethod callingMethod, AbstractInstruction callInstruction)
	{
		// Call-site arguments are not inspected; the categories depend on the method alone.
		return getCategories(method);
	}

	@Override
	public Set<String> getSourceCategoriesOfUriArgumentSensitiveGetter (DexMethod method, DexMethod callingMethod, AbstractInstruction callInstruction)
	{
		return getCategories(method);
	}

	@Override
	public Set<String> getSinkCategoriesOfSetter (DexMethod method)
	{
		return getCategories(method);
	}

	/**
	 * Returns a set containing all categories of all methods that are overwritten by the given
	 * <code>method</code>.
	 * @param method the <code>DexMethod</code>
	 * @return the set of categories of all methods overwritten by the given <code>method</code>
	 */
	private Set<String> getCategories (DexMethod method)
	{
		Set<String> categories = new HashSet<String>();

		for (DexMethod m : this.hierarchy.getOverriddenMethods(method))
		{
			// Collects categories of every parameter, including the return value, across all
			// overridden methods.
			addCategories(m, categories);
		}
		return categories;
	}

	private void addCategories (DexMethod method, Set<String> categories)
	{
		DalvikParameter[] params = getParameters(method);
		for (DalvikParameter param : params)
		{
			for (Category cat : riflPolicy.getCategories(param))
			{
				categories.add(cat.toString());
			}
		}
	}

	private SecurityLevel[] getMethodSignature (DexMethod method, SecurityLevel def)
	{
		DalvikParameter[] params = getParameters(method);
		// first parameter is the return value
		SecurityLevel[] levels = new SecurityLevel[params.length];

		// handle return value separately
		levels[RETURN_VALUE] = def;
		for (int i = 1; i < levels.length; i++)
		{
			SecurityDomain dom = riflPolicy.getSecurityDomain(params[i]);

			if (dom != null)
			{
				levels[i] = translateDomain(dom);
			}
			else
			{
				levels[i] = def;
			}
		}
		if (method.isStatic())
		{
			// The result always has getNumArgumentRegisters() entries. For a static method with 2
			// argument registers, 3 slots shrink to 2. For an instance method with 3 registers,
			// slot 0 keeps def.
			levels = Arrays.copyOfRange(levels, 1, levels.length);
		}
		return levels;
	}

	private static DalvikParameter[] getParameters (DexMethod method)
	{
		// The descriptor such as "Lpkg/sub/Foo;" gives package "pkg/sub" and class "Foo". A
		// descriptor without '/' gives i = -1, and substring throws.
		String classname = method.getDeclaringClass().getName();

		int i = classname.lastIndexOf('/');
		String packagename = classname.substring(1, i);
		classname = classname.substring(i + 1, classname.length() - 1);

		// One extra slot for the return value; instance methods give it back, so their count
		// equals the register count.
		int numberOfParams = method.getNumArgumentRegisters() + 1;
		if (!method.isStatic())
		{
			numberOfParams--;
		}

		DalvikParameter[] params = new DalvikParameter[numberOfParams];

		for (i = 0; i < numberOfParams; i++)
		{
			DalvikParameter param = new DalvikParameter();
			param.packagename = packagename;
			param.classname = classname;
			param.methodname = method.getName();
			// Index 0 names the return value, and higher indices name the parameters in order.
			param.paramindex = String.valueOf(i);
			params[i] = param;
		}
		return params;
	}

	private static SecurityLevel translateDomain (SecurityDomain dom)
	{
		// Every domain other than BOTTOM, including unknown ones, becomes HIGH.
		return (dom.equals(SecurityDomain.BOTTOM) ? SecurityLevel.LOW : SecurityLevel.HIGH);
	}
}
