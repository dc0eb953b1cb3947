package bn.gov.egnc.jpke_smartconsumer.data;

import bn.gov.egnc.jpke_smartconsumer.objects.Banner;
import bn.gov.egnc.jpke_smartconsumer.objects.Base;
import bn.gov.egnc.jpke_smartconsumer.objects.CarPrices;
import bn.gov.egnc.jpke_smartconsumer.objects.Place;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceComparison;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceControlledItems;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;
import bn.gov.egnc.jpke_smartconsumer.objects.Sale;
import bn.gov.egnc.jpke_smartconsumer.objects.SalesDiscounts;

import j.b0;
import j.w;

import n.q.e_2;
import n.q.j_2;
import n.q.m_2;
import n.q.o_2;
import n.q.u;

/**
 * Each method is bound to a server endpoint by the string in its annotation. All except getPlace
 * and submitComplaint send a Request object as their body. Responses come back typed as the model
 * or nested model class named in the generic.
 */
public interface ApiService {
    /**
     * getPlace has no fixed endpoint string; the address comes entirely from the url argument.
     */
    @e_2
    n.b<Place> getPlace(@u String url);

    @m_2("banners_get")
    n.b<Banner> getBanners(@n.q.a Request requestBody);
    @m_2("compare_categories_get")
    n.b<PriceComparison> getCompareCategories(@n.q.a Request requestBody);
    @m_2("compare_items_get")
    n.b<PriceComparison.ProductCategory> getCompareItems(@n.q.a Request requestBody);
    @m_2("compare_item_get")
    n.b<PriceComparison.Product> getCompareItem(@n.q.a Request requestBody);
    @m_2("compare_search")
    n.b<PriceComparison.Category> searchCompare(@n.q.a Request requestBody);

    @m_2("sale_categories_get")
    n.b<SalesDiscounts> getSaleCategories(@n.q.a Request requestBody);
    @m_2("sales_items_get")
    n.b<SalesDiscounts.Category> getSaleItems(@n.q.a Request requestBody);
    @m_2("sales_upcoming_get")
    n.b<Sale> getUpcomingSales(@n.q.a Request requestBody);

    @m_2("car_categories_get")
    n.b<CarPrices> getCarCategories(@n.q.a Request requestBody);
    @m_2("car_item_get")
    n.b<CarPrices.CarModel> getCarItem(@n.q.a Request requestBody);
    @m_2("car_search")
    n.b<CarPrices> searchCar(@n.q.a Request requestBody);

    @m_2("control_categories_get")
    n.b<PriceControlledItems> getControlCategories(@n.q.a Request requestBody);
    @m_2("control_items_get")
    n.b<PriceControlledItems.Product> getControlItems(@n.q.a Request requestBody);
    @m_2("control_item_get")
    n.b<PriceControlledItems.Brand> getControlItem(@n.q.a Request requestBody);
    /**
     * The search endpoints reuse listing types: searchControl yields the same type as
     * getControlItems, and searchCar the same as getCarCategories.
     */
    @m_2("control_search")
    n.b<PriceControlledItems.Product> searchControl(@n.q.a Request requestBody);

    /**
     * Complaint fields go out under the names in their annotations, and the api key travels as one
     * of these fields rather than in a Request. The five file parameters carry no name in their
     * annotation.
     */
    @j_2
    @m_2("complaint_submit")
    n.b<Base> submitComplaint(@o_2("api_key") b0 apiKey, @o_2("category") b0 category, @o_2("nature") b0 nature,
        @o_2("businesstype") b0 type, @o_2("item") b0 item, @o_2("cust_name") b0 custName, @o_2("cust_ic") b0 custIc,
        @o_2("cust_address") b0 custAddress, @o_2("cust_contact") b0 custContact, @o_2("cust_email") b0 custEmail,
        @o_2("comp_name") b0 compName, @o_2("comp_address") b0 compAddress, @o_2("comp_contact") b0 compContact,
        @o_2("complaint") b0 complaint, @o_2 w.b file1, @o_2 w.b file2, @o_2 w.b file3, @o_2 w.b file4,
        @o_2 w.b file5);
}
