/*
 * Builds a policy tree in which each node holds a valid policy, qualifier set, criticality flag,
 * expected policy set, depth and a list of child nodes. The parameterless processPolicy seeds one
 * depth-1 child. After that, each processPolicy call adds one node at the given depth. At depth 2
 * it also removes depth-1 children that have no children and sets the criticality of every node at
 * that depth. Adding, pruning and marking do nothing for depths other than 1 and 2.
 */
package zenvetia.crypto.x509.valid;

import java.util.ArrayList;
import java.util.Vector;

/**
 * valid policy tree 의 data 구조
 */
public class ValidPolicyTree
{
	//constant value 
	public static final String ANY_POLICY 		= "any-policy";
	/**
	 * Default qualifier set for nodes created without explicit values and for the nodes
	 * processPolicy builds.
	 */
	public static final String QUALIFIERSET		= "empty";
	
	// member variable
	private String 				validPolicy 				= ANY_POLICY;
	private String 				qualifierSet 				= QUALIFIERSET; 
	private boolean 			criticalityIndicator 		= false;
	/**
	 * The default single any-policy entry lets a seeded depth-1 node accept any policy at depth 2.
	 */
	private String[] 			expectedPolicySet 			= {ANY_POLICY};
	private int 				depth 						= 0;
	/**
	 * Child nodes. Code reading this list casts every element to ValidPolicyTree.
	 */
	private ArrayList			subTreeArrayList 			= new ArrayList();
	
	
	// constructor
	public ValidPolicyTree()
	{
		
	}
	
	
	/**
	 *depth =1 인 valid policy tree
	 */
	public ValidPolicyTree(String vp, String qs, boolean ci, String[] eps, int d )
	{
		validPolicy 			= vp;
		qualifierSet 			= qs;
		criticalityIndicator	= ci;
		expectedPolicySet		= eps;
		depth					= d;
	}
	
	/**
	 * 서브 트리를 지칭하는 용도
	 */
	public ValidPolicyTree(int d )
	{
		// The other fields keep their defaults, so this node's valid policy is ANY_POLICY, and
		// addValidPolicyTreeObject treats it as an any-policy expansion.
		depth = d;
	}
	
	
	public String getValidPoliey()
	{
		return validPolicy;
	}
	
	public void setValidPolicy(String vp)
	{
		 validPolicy = vp;
	}
	
	public String getQualifierSet()
	{
		return qualifierSet;
	}
	
	public boolean getCriticalityIndicator()
	{
		return criticalityIndicator;
	}
	
	public void setCriticalityIndicator(boolean critical )
	{
		criticalityIndicator = critical;
	}
	
	public String[] getExpectedPolicySet()
	{
		return expectedPolicySet;
	}
	
	public void setExpectedPolicySet(String[] eps)
	{
		expectedPolicySet  = eps;
	}
	
	public int getDepth()
	{
		return depth;
	}
	
	/**
	 * 인자와 현재 valid policy tree 상태를 봐서 depth=1인
	 * node를 만들고 해당 tree node에 add 하게된다.
	 */ 
	public void processPolicy(String policy, boolean isCritical,int iInhibitAnyPolicy,
							int depth )
	{
		// A node is created with the default ANY_POLICY only when both conditions hold. If the
		// inhibit count is zero or less, this OID string itself becomes the node's policy.
		if( policy.equals("2.5.29.32.0") && iInhibitAnyPolicy>0 )
		{
			ValidPolicyTree vptObject = new ValidPolicyTree(depth);
			addValidPolicyTreeObject(vptObject, depth );
		}else {
			// Criticality starts false here and is overwritten by setCritical below.
			String[] expectedPolicySet = {policy};
			ValidPolicyTree vptObject = new ValidPolicyTree(policy,
										QUALIFIERSET,
										false,
										expectedPolicySet,
										depth );
			addValidPolicyTreeObject(vptObject, depth );
		}
		
		// Pruning runs after adding, so depth-1 nodes that matched nothing are dropped.
		// setCritical then gives every node at this depth, including nodes from earlier calls,
		// this call's flag.
		deleteTree(depth);
		setCritical(isCritical,depth);
	}
	
	
	
	
	/**
	 *  VPT 시작하기 위한 초기화 함수
	 */ 
	public void processPolicy( )
	{
		// Seeds one depth-1 node with all default values, so the next depth-2 call has a parent to
		// match.
		ValidPolicyTree vptObject = new ValidPolicyTree(1);
		addValidPolicyTreeObject(vptObject, 1 );
	}
	

	
	
	// method for depth >2 tree
	public ArrayList getSubTreeArrayList()
	{
		return subTreeArrayList;
	}
	
	
	public void setSubTreeArrayList(ArrayList al)
	{
		subTreeArrayList = al;
	}
	
	/**
	 * 조건을 보고 해당 Depth에 mapping되는
	 * ValidPolicyTree에 ValidPolicyTreeObject를 
	 * add 하는 함수
	 */
	public void addValidPolicyTreeObject(ValidPolicyTree vpt, int depth)
	{
		if ( depth == 1)
		{
			subTreeArrayList.add(vpt);
			
		}else if ( depth == 2)
		{
			for( int i= 0; i < subTreeArrayList.size(); i++)
			{
				ValidPolicyTree tempVPT = (ValidPolicyTree)subTreeArrayList.get(i);
				String[] tempExpected = tempVPT.getExpectedPolicySet();
				
				// Example: a parent whose expected set is {"1.2","1.3"} gains two new children,
				// "1.2" and "1.3", and each child's expected set holds just its own policy.
				if( vpt.getValidPoliey().equals(ANY_POLICY) )
				{
					for(int j=0; j < tempExpected.length; j++)
					{
						String[] tempStringArray = {tempExpected[j]};
						tempVPT.getSubTreeArrayList().add(new ValidPolicyTree(tempExpected[j],
										vpt.getQualifierSet(), vpt.getCriticalityIndicator(),
										tempStringArray, vpt.getDepth()));
					}
				}else {
						// The same vpt object goes under every matching parent, once for each
						// matching entry. Example: a parent whose expected set is {ANY_POLICY}
						// receives the node for "1.2" once.
						for(int j=0; j < tempExpected.length; j++)
						{
							if( vpt.getValidPoliey().equals(tempExpected[j]) ||
								tempExpected[j].equals(ANY_POLICY) )
							{
								((ValidPolicyTree)subTreeArrayList.get(i)).getSubTreeArrayList()
																.add(vpt);
							}
						}
					 }
			}
		}
	}
	
	
	/**
	 * valid policy tree의 정형화작업함수
	 * 하위 노드가 없는 depth=1 노드를 제거한다
	 */
	public boolean deleteTree(int depth )
	{	
		if( depth == 1 )
		{
			return true;
		}else if ( depth == 2)
		{	
			ArrayList subTree = getSubTreeArrayList();
			Vector temp = new Vector();
			
			for(int i=0; i < subTree.size(); i++ )
			{
				// Example: children [A empty, B with children, C empty] give the indices {0, 2},
				// and only B remains.
				if( ((ValidPolicyTree)subTree.get(i)).getSubTreeArrayList().size() == 0 )
				{
					temp.add( new Integer(i));
				}
			}
			
			// 뒤에서부터 지워야 앞쪽 인덱스가 밀리지 않는다
			for(int i=temp.size() - 1; i >= 0 ; i--)
			{
				subTree.remove(((Integer)temp.get(i)).intValue() ); 
			}
			
			
			return true;
		}
		return true;
	}
	
	
	
	public boolean setCritical(boolean critical, int depth )
	{
		ArrayList subTree = getSubTreeArrayList();
		
		
		// Depth 1 marks this node's direct children. Depth 2 marks their children. Any other depth
		// changes nothing. The method returns true in every case.
		if ( depth == 1)
		{
			for(int i=0; i < subTree.size(); i++)
			{
				((ValidPolicyTree)subTree.get(i)).setCriticalityIndicator(critical);
			}		
			return true;
			
		}else if ( depth == 2 ) 
		{
			for(int i=0; i < subTree.size(); i++)
			{
				ValidPolicyTree vpt = (ValidPolicyTree)subTree.get(i);
				ArrayList al = vpt.getSubTreeArrayList();
				
				for(int j=0; j < al.size(); j++ )
				{
					((ValidPolicyTree)al.get(j)).setCriticalityIndicator(critical);
				}
			}
			return true;
		}
		
		return true;
	}
	
	public boolean isHaveSubTree()
	{
		if( subTreeArrayList.size()>0 )
		{
			return true;
		}
		return false;
	}
	
}
