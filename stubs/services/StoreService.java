/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid: a
 * purchase fails and a restore finds nothing. Only a test's own call to setPaid makes it take
 * payment.
 */
package services;

import java.util.ArrayList;
import java.util.List;

public class StoreService
{
	private static boolean m_Paid = false;
	private final List<String> m_Owned = new ArrayList<String>();

	public static void setPaid(boolean paid)
	{
		m_Paid = paid;
	}

	/** True when the product was paid for; it is then owned. */
	public boolean purchase(String productID)
	{
		if (!m_Paid)
			return false;
		m_Owned.add(productID);
		return true;
	}

	/** The products owned, for a restore. */
	public List<String> restore()
	{
		return new ArrayList<String>(m_Owned);
	}
}
