package unnamed;

/**
 * The keys of the fields of a listing item.
 */
public interface ListingKeys
{
	/**
	 * Field names of a listing item, in this fixed order.
	 */
	public static final String[] listingKeys =
	{
		"address", "agent", "blocksize",
		"id", "thumbnail", "latitude", "longitude",
		"bathrooms", "bedrooms", "ensuites",
		"garages", "price", "sold", "under-offer"
	};
}
