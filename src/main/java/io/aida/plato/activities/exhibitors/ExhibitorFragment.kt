/*
 * Shows the detail page for one exhibitor: name, logo, hall, stall, contact cards, categories, and
 * horizontal lists of products and documents. onCreate builds the Exhibitor from a JSON string in
 * the fragment arguments and loads an AppConfig whose default logo is the fallback image.
 * bindViews fills the nullable view fields from the inflated layout. applyTheme, setupListeners
 * and populateFields all dereference those fields with !!, so bindViews must run before any of
 * them, and populateFields also needs onCreate to have set exhibitor and event. Phone, email and
 * web cards launch external activities through intents when tapped.
 */
package io.aida.plato.activities.exhibitors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.app.R
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.data.ContactActionsLoader
import io.aida.plato.models.AppConfig
import io.aida.plato.models.DocumentList
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.ProductList
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser

class ExhibitorFragment : BaseFragment2() {
    /**
     * Every view field starts null and is set only in bindViews; reading one with !! before that
     * throws a NullPointerException.
     */
    private var cardView: View? = null
    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    private var hallText: TextView? = null
    private var stallText: TextView? = null
    private var contactPersonText: TextView? = null
    private var phoneText: TextView? = null
    private var emailText: TextView? = null
    private var addressText: TextView? = null
    private var categoriesText: TextView? = null
    private var aboutText: TextView? = null
    private var webText: TextView? = null
    private var contactPersonCard: View? = null
    private var emailCard: View? = null
    private var phoneCard: View? = null
    private var addressCard: View? = null
    private var aboutCard: View? = null
    private var webCard: View? = null
    private var productsCard: View? = null
    private var documentsCard: View? = null
    private var contactPersonIcon: ImageView? = null
    private var phoneIcon: ImageView? = null
    private var emailIcon: ImageView? = null
    private var webIcon: ImageView? = null
    private var aboutLabel: TextView? = null
    private var separatorContactPerson: View? = null
    private var separatorWeb: View? = null
    private var separatorAddress: View? = null
    private var separatorEmail: View? = null
    private var separatorPhone: View? = null
    private var separatorAbout: View? = null
    private var separatorProducts: View? = null
    private var contactPersonLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var emailLabel: TextView? = null
    private var addressLabel: TextView? = null
    private var webLabel: TextView? = null
    private var productsLabel: TextView? = null
    private var documentsLabel: TextView? = null
    private var productsList: RecyclerView? = null
    private var documentsList: RecyclerView? = null

    /**
     * Set once in onCreate from the "exhibitor" argument; the click handlers read it again at tap
     * time rather than keeping a copy of each value.
     */
    private var exhibitor: Exhibitor? = null
    /**
     * Only defaults.logo is read from this config, as the fallback when the exhibitor has no logo
     * of its own.
     */
    private var event: AppConfig? = null

    /**
     * Maps each optional exhibitor field onto its view: an empty value hides the view, and a
     * non-empty value fills its text. Contact cards use GONE so the card takes no space, while
     * hall and stall use INVISIBLE so the header keeps its layout.
     */
    private fun populateFields() {
        val h = exhibitor
        titleText!!.text = h!!.name

        // Both branches load into the same AspectImageTarget with the same arguments; only the
        // image source changes, from the exhibitor's logo to the configured default logo.
        if (StringUtils.isNotEmpty(h.logo)) {
            Picasso.get().load(h.logo).into(AspectImageTarget(activity, logoImage, true))
        } else {
            Picasso.get().load(event!!.defaults.logo).into(AspectImageTarget(activity, logoImage, true))
        }


        // The else branches for the contact cards only set text and never set visibility, so each
        // such card is shown only if its layout visibility is already visible.
        if (StringUtils.isEmpty(h.contactPerson)) {
            contactPersonCard!!.visibility = View.GONE
        } else {
            contactPersonText!!.text = h.contactPerson
        }

        if (StringUtils.isEmpty(h.address)) {
            addressCard!!.visibility = View.GONE
        } else {
            addressText!!.text = h.address
        }


        if (StringUtils.isEmpty(h.email)) {
            emailCard!!.visibility = View.GONE
        } else {
            emailText!!.text = h.email
        }


        if (StringUtils.isEmpty(h.phone)) {
            phoneCard!!.visibility = View.GONE
        } else {
            phoneText!!.text = h.phone
        }


        if (StringUtils.isEmpty(h.about)) {
            aboutCard!!.visibility = View.GONE
        } else {
            aboutText!!.text = h.about
        }

        if (StringUtils.isEmpty(h.web)) {
            webCard!!.visibility = View.GONE
        } else {
            webText!!.text = h.web
        }


        // With INVISIBLE, an empty stall still reserves its space. For example, an exhibitor with
        // hall "B" and no stall keeps the same header spacing as one with both values.
        if (StringUtils.isEmpty(h.stall)) {
            stallText!!.visibility = View.INVISIBLE
        } else {
            stallText!!.text = h.stall
            stallText!!.visibility = View.VISIBLE
        }


        // Visibility is set explicitly in both branches here, unlike the contact cards, so the
        // result does not depend on the view's previous state.
        if (StringUtils.isEmpty(h.hall)) {
            hallText!!.visibility = View.INVISIBLE
        } else {
            hallText!!.text = h.hall
            hallText!!.visibility = View.VISIBLE
        }

        val catText = h.categories
        if (StringUtils.isEmpty(catText)) {
            categoriesText!!.visibility = View.GONE
        } else {
            categoriesText!!.visibility = View.VISIBLE
            categoriesText!!.text = catText
        }
        // Products are counted through items, but documents through size directly. With zero
        // entries, the card is hidden and no adapter is attached to the RecyclerView.
        if (h.products.items.size == 0) {
            productsCard!!.visibility = View.GONE
        } else {
            productsCard!!.visibility = View.VISIBLE
            setupProductsList(h.products)
        }
        if (h.documents.size == 0) {
            documentsCard!!.visibility = View.GONE
        } else {
            documentsCard!!.visibility = View.VISIBLE
            setupDocumentsList(h.documents)
        }
    }

    /**
     * Each handler reads exhibitor when tapped. The phone and email handlers check for a non-empty
     * value again before building an intent, even though populateFields already hid empty cards.
     */
    override fun setupListeners() {
        phoneCard!!.setOnClickListener {
            try {
                if (exhibitor!!.phone != null && exhibitor!!.phone.length != 0) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. For example, phone "12345" becomes the URI "tel:12345".
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    val uri = "tel:" + exhibitor!!.phone
                    callIntent.data = Uri.parse(uri)
                    startActivity(callIntent)
                }
            } catch (ex: Exception) {
                Log.e("ExhibitorFragment", "Call Swahaa!", ex)
            }
        }
        emailCard!!.setOnClickListener {
            try {
                if (exhibitor!!.email != null && exhibitor!!.email.length != 0) {
                    // EXTRA_EMAIL takes a String array of recipients, which is why the single
                    // address is wrapped in arrayOf.
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.type = "text/plain"

                    val intentBuilder = IntentBuilder(emailIntent)
                    intentBuilder.putExtra(Intent.EXTRA_EMAIL, arrayOf(exhibitor!!.email))
                    intentBuilder.build()
                    // The chooser wraps emailIntent itself and lets the user pick a mail app under
                    // the title "Send Email".
                    startActivity(Intent.createChooser(emailIntent, "Send Email"))
                }
            } catch (ex: Exception) {
                Log.e("ExhibitorFragment", "Email Swahaa!", ex)
            }
        }

        webCard!!.setOnClickListener {

            var urlStr = exhibitor!!.web

            // Addresses without an http(s) scheme get "http://" in front
            if (urlStr == null || !urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
                urlStr = "http://" + exhibitor!!.web
            }


            // This handler has no try/catch, so an exception from startActivity propagates out of
            // the click handler.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
            startActivity(i)
        }
    }

    /**
     * Every lookup goes through requireView(), so this must run after the fragment's view exists.
     * A cast with "as" throws if an id is missing from the layout or refers to a different view
     * type.
     */
    override fun bindViews() {
        cardView = requireView().findViewById<View>(R.id.card)
        titleText = requireView().findViewById<View>(R.id.title) as TextView
        hallText = requireView().findViewById<View>(R.id.hall) as TextView
        stallText = requireView().findViewById<View>(R.id.stall) as TextView
        categoriesText = requireView().findViewById<View>(R.id.categories) as TextView
        logoImage = requireView().findViewById<View>(R.id.logo_image) as ImageView
        contactPersonCard = requireView().findViewById(R.id.contact_person_card)
        contactPersonText = requireView().findViewById<View>(R.id.contact_person) as TextView
        contactPersonIcon = requireView().findViewById<View>(R.id.contact_person_icon) as ImageView
        contactPersonLabel = requireView().findViewById<View>(R.id.contact_person_label) as TextView
        phoneCard = requireView().findViewById(R.id.phone_card)
        phoneText = requireView().findViewById<View>(R.id.phone) as TextView
        phoneIcon = requireView().findViewById<View>(R.id.phone_icon) as ImageView
        phoneLabel = requireView().findViewById<View>(R.id.phone_label) as TextView
        emailText = requireView().findViewById<View>(R.id.email) as TextView
        emailCard = requireView().findViewById(R.id.email_card)
        emailIcon = requireView().findViewById<View>(R.id.email_icon) as ImageView
        emailLabel = requireView().findViewById<View>(R.id.email_label) as TextView
        addressText = requireView().findViewById<View>(R.id.address) as TextView
        addressCard = requireView().findViewById(R.id.address_card)
        addressLabel = requireView().findViewById<View>(R.id.address_label) as TextView
        aboutLabel = requireView().findViewById<View>(R.id.about_label) as TextView
        aboutText = requireView().findViewById<View>(R.id.about) as TextView
        aboutCard = requireView().findViewById(R.id.about_card)
        webText = requireView().findViewById<View>(R.id.web) as TextView
        webCard = requireView().findViewById(R.id.web_card)
        webIcon = requireView().findViewById<View>(R.id.web_icon) as ImageView
        webLabel = requireView().findViewById<View>(R.id.web_label) as TextView
        productsCard = requireView().findViewById(R.id.products_card)
        productsList = requireView().findViewById<View>(R.id.products_list) as RecyclerView
        productsLabel = requireView().findViewById<View>(R.id.products_label) as TextView
        documentsCard = requireView().findViewById(R.id.documents_card)
        documentsList = requireView().findViewById<View>(R.id.documents_list) as RecyclerView
        documentsLabel = requireView().findViewById<View>(R.id.documents_label) as TextView
        separatorContactPerson = requireView().findViewById(R.id.card_separator_contact_person)
        separatorWeb = requireView().findViewById(R.id.card_separator_web)
        separatorAddress = requireView().findViewById(R.id.card_separator_address)
        separatorEmail = requireView().findViewById(R.id.card_separator_email)
        separatorPhone = requireView().findViewById(R.id.card_separator_phone)
        separatorAbout = requireView().findViewById(R.id.card_separator_about)
        separatorProducts = requireView().findViewById(R.id.card_separator_products)
    }

    /**
     * Styles the header card and each contact or list card through viewStyler, passing the text
     * views that belong to that card. It then tints icons, colours separators and sets label
     * texts, all from theme and label sources rather than from the layout.
     */
    override fun applyTheme() {
        // The header card passes titleText, hallText, stallText and categoriesText as
        // possibly-null references, while the other cards unwrap their text views with !! before
        // passing them.
        viewStyler.styleCard(cardView!!, listOf(titleText, hallText, stallText, categoriesText), mutableListOf())
        viewStyler.styleRoot(requireView())
        viewStyler.styleCard(emailCard!!, listOf(emailText!!), mutableListOf())
        viewStyler.styleCard(phoneCard!!, listOf(phoneText!!), mutableListOf())
        viewStyler.styleCard(aboutCard!!, listOf(aboutLabel, aboutText), mutableListOf())
        viewStyler.styleCard(webCard!!, listOf(webText!!), mutableListOf())
        viewStyler.styleCard(addressCard!!, listOf(addressText, addressLabel), mutableListOf())
        viewStyler.styleCard(contactPersonCard!!, listOf(contactPersonText!!), mutableListOf())
        viewStyler.styleCard(productsCard!!, listOf(productsLabel!!), mutableListOf())
        viewStyler.styleCard(documentsCard!!, listOf(documentsLabel!!), mutableListOf())




        // Each icon is rebuilt as a bitmap tinted with the theme text colour, so icons match the
        // label colour set below.
        contactPersonIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.person_black_filled, viewStyler.textColor()))
        phoneIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.phone_black_filled, viewStyler.textColor()))
        emailIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.email_black_filled, viewStyler.textColor()))
        webIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.open_web_black_filled, viewStyler.textColor()))
        separatorContactPerson!!.setBackgroundColor(viewStyler.dividerColor())
        separatorAddress!!.setBackgroundColor(viewStyler.dividerColor())
        separatorWeb!!.setBackgroundColor(viewStyler.dividerColor())
        separatorPhone!!.setBackgroundColor(viewStyler.dividerColor())
        separatorAbout!!.setBackgroundColor(viewStyler.dividerColor())
        separatorEmail!!.setBackgroundColor(viewStyler.dividerColor())
        separatorProducts!!.setBackgroundColor(viewStyler.dividerColor())
        emailLabel!!.setTextColor(viewStyler.textColor())
        webLabel!!.setTextColor(viewStyler.textColor())
        phoneLabel!!.setTextColor(viewStyler.textColor())
        contactPersonLabel!!.setTextColor(viewStyler.textColor())



        // Label wording comes from labelProvider keys. Products use "exhibitor.labels.products"
        // and documents use "exhibitor.labels.brochures".
        productsLabel!!.text = labelProvider!!.getLabel("exhibitor.labels.products")
        documentsLabel!!.text = labelProvider!!.getLabel("exhibitor.labels.brochures")
        aboutLabel!!.text = labelProvider!!.getLabel("global.labels.about")
        addressLabel!!.text = labelProvider!!.getLabel("global.labels.address")
        emailLabel!!.text = labelProvider!!.getLabel("global.labels.email")
        phoneLabel!!.text = labelProvider!!.getLabel("global.labels.phone")
        webLabel!!.text = labelProvider!!.getLabel("global.labels.web")
        contactPersonLabel!!.text = labelProvider!!.getLabel("exhibitor.labels.contact_person")
    }

    /**
     * The arguments must hold an "exhibitor" JSON string; if either the bundle or that key is
     * missing, the !! throws and the fragment cannot be created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bn = arguments
        val jsonStr = bn!!.getString("exhibitor")!!
        val jsonObject = JsonParser.parse(jsonStr)
        exhibitor = Exhibitor(jsonObject)

        bn.getString("feature_id")

        // Passing level scopes the loaded AppConfig; its result is kept in event for the fallback
        // logo in populateFields.
        val cl = ContactActionsLoader(activity!!, level)
        event = cl.load()
    }

    fun onRetry() {}

    /**
     * Fills every field first and only then makes the root visible, so the page never shows before
     * its data is set.
     */
    override fun loadContent() {
        populateFields()
        showContent()
    }

    /**
     * Sets only the root view's visibility; the individual cards keep the visibility chosen in
     * populateFields.
     */
    private fun showContent() {
        requireView().visibility = View.VISIBLE
    }

    /**
     * The view IDs looked up in bindViews must all exist in this layout.
     */
    override fun getLayoutId(): Int = R.layout.exhibitor

    /**
     * Both lists scroll horizontally and are not reversed. The adapter passes through wrapAdapter
     * before it is attached, so the RecyclerView receives the wrapped adapter, not ProductAdapter
     * directly.
     */
    private fun setupProductsList(products: ProductList) {

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = ProductAdapter(activity!!, products, level)
        productsList!!.layoutManager = layoutManager
        productsList!!.adapter = wrapAdapter(adapter)
    }

    /**
     * Mirrors setupProductsList, but with DocumentAdapter; it is called only when the document
     * list is non-empty.
     */
    private fun setupDocumentsList(documents: DocumentList) {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = DocumentAdapter(activity!!, documents, level)
        documentsList!!.layoutManager = layoutManager
        documentsList!!.adapter = wrapAdapter(adapter)
    }


    /**
     * Only delegates to the base class; the bound view fields are not reset to null here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
