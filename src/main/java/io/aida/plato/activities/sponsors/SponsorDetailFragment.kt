/*
 * Shows one sponsor's details: its name, cover, logo, about text and the email, phone and web
 * contact cards. The sponsor arrives as a JSON string argument that onCreate parses, and appConfig
 * is loaded alongside it to supply a fallback logo. bindViews fills the lateinit view fields, so
 * it has to run before setupListeners, applyTheme and loadContent, which all touch those fields.
 * loadContent copies the sponsor into the views and hides each card whose value is empty. The
 * click listeners read sponsor when tapped and hand off to a dialer, mail or browser activity.
 */
package io.aida.plato.activities.sponsors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.data.ContactActionsLoader
import io.aida.plato.models.AppConfig
import io.aida.plato.models.Sponsor
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class SponsorDetailFragment : BaseFragment2() {


    /**
     * Parsed once in onCreate; bindSponsor and all three click listeners read it.
     */
    lateinit private var sponsor: Sponsor
    /**
     * Only defaults.logo is read here, as the logo when the sponsor has none.
     */
    lateinit private var appConfig: AppConfig

    lateinit private var card: View
    lateinit private var title: TextView

    lateinit private var coverImage: CoverImageView
    lateinit private var logoImage: ImageView

    lateinit private var emailCard: View
    lateinit private var emailText: TextView
    lateinit private var emailLabel: TextView

    lateinit private var phoneCard: View
    lateinit private var phoneText: TextView
    lateinit private var phoneLabel: TextView

    lateinit private var webCard: View
    lateinit private var webText: TextView
    lateinit private var webLabel: TextView

    lateinit private var aboutCard: View
    lateinit private var aboutText: TextView
    lateinit private var aboutLabel: TextView

    /**
     * Looked up only to be hidden in bindViews; nothing here fills it.
     */
    lateinit private var list: RecyclerView

    lateinit private var phoneIcon: ImageView
    lateinit private var emailIcon: ImageView
    lateinit private var webIcon: ImageView

    /**
     * All four get the divider colour in applyTheme.
     */
    lateinit private var webSeparator: View
    lateinit private var emailSeparator: View
    lateinit private var phoneSeparator: View
    lateinit private var aboutSeparator: View

    override fun setupListeners() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        phoneCard.setOnClickListener {
            val uri = Uri.parse("tel:" + sponsor.phone())
            val intent = Intent(Intent.ACTION_DIAL, uri)
            activity!!.startActivity(intent);
        }

        emailCard.setOnClickListener {
            // The mailto data carries the address; the recipient, a blank subject and a blank body
            // are passed through IntentBuilder before launch.
            val intent = Intent(Intent.ACTION_SEND)
            intent.data = Uri.parse("mailto:" + sponsor.email())
            intent.type = "message/rfc822"
            var builder = IntentBuilder(intent)
            builder.put(Intent.EXTRA_EMAIL, arrayOf(sponsor.email()))
            builder.put(Intent.EXTRA_SUBJECT, "")
            builder.put(Intent.EXTRA_TEXT, "")
            builder.build()
            activity!!.startActivity(intent);
        }

        webCard.setOnClickListener {
            var url = sponsor.website();
            // Prefix a scheme when the address has none
            if (url == null || !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + sponsor.website();
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Launched through the fragment itself, whereas the phone and email listeners go
            // through the host activity.
            startActivity(intent)
        }

    }

    /**
     * Each lookup dereferences view with !!, so this must run after the layout is inflated.
     */
    override fun bindViews() {
        card = view!!.findViewById(R.id.card)
        title = view!!.findViewById(R.id.title)

        coverImage = view!!.findViewById(R.id.cover_image)
        logoImage = view!!.findViewById(R.id.logo_image)

        emailCard = view!!.findViewById(R.id.email_card)
        emailText = view!!.findViewById(R.id.email)
        emailLabel = view!!.findViewById(R.id.email_label)

        webCard = view!!.findViewById(R.id.web_card)
        webText = view!!.findViewById(R.id.web)
        webLabel = view!!.findViewById(R.id.web_label)

        phoneCard = view!!.findViewById(R.id.phone_card)
        phoneText = view!!.findViewById(R.id.phone)
        phoneLabel = view!!.findViewById(R.id.phone_label)

        aboutCard = view!!.findViewById(R.id.about_card)
        aboutLabel = view!!.findViewById(R.id.about_label)
        aboutText = view!!.findViewById(R.id.about)
        phoneIcon = view!!.findViewById(R.id.phone_icon)
        emailIcon = view!!.findViewById(R.id.email_icon)
        webIcon = view!!.findViewById(R.id.web_icon)

        list = view!!.findViewById(R.id.list)
        list.setVisibility(View.GONE)

        webSeparator = view!!.findViewById(R.id.card_separator_web)
        emailSeparator = view!!.findViewById(R.id.card_separator_email)
        phoneSeparator = view!!.findViewById(R.id.card_separator_phone)
        aboutSeparator = view!!.findViewById(R.id.card_separator_about)
    }

    /**
     * Each optional card is only ever hidden here, never made visible again, so a card keeps its
     * layout visibility whenever its value is present.
     */
    private fun bindSponsor() {
        title.text = sponsor.name()
        // The cover view is shown only when the cover has at least one item, so an empty cover
        // leaves no blank space.
        if (sponsor.cover().items.size > 0) {
            coverImage.visibility = View.VISIBLE
            coverImage.cover = sponsor.cover()
        } else {
            coverImage.visibility = View.GONE
        }

        // Falls back to the app's default logo when the sponsor's logo URL is empty.
        if (StringUtils.isNotEmpty(sponsor.logoUrl())) {
            Picasso.get().load(sponsor.logoUrl()).into(logoImage);
        } else {
            Picasso.get().load(appConfig.defaults.logo).into(logoImage);
        }


        if (StringUtils.isNotEmpty(sponsor.about())) {
            aboutText.text = sponsor.about()
        } else {
            aboutCard.visibility = View.GONE
        }

        if (StringUtils.isEmpty(sponsor.email())) {
            emailCard.visibility = View.GONE
        } else {
            emailText.text = sponsor.email()
        }

        if (StringUtils.isEmpty(sponsor.phone())) {
            phoneCard.visibility = View.GONE
        } else {
            phoneText.text = sponsor.phone()
        }

        if (StringUtils.isEmpty(sponsor.website())) {
            webCard.visibility = View.GONE
        } else {
            webText.text = sponsor.website()
        }

        // Label texts come from labelProvider by key.
        aboutLabel.text = labelProvider.getLabel("global.labels.about")
        emailLabel.text = labelProvider.getLabel("global.labels.email")
        phoneLabel.text = labelProvider.getLabel("global.labels.phone")
        webLabel.text = labelProvider.getLabel("global.labels.web")
    }

    /**
     * Styles the root view, then each card with its text views and an empty second list.
     */
    override fun applyTheme() {
        viewStyler.styleRoot(view!!)

        appThemer().styleCard(
                card, Arrays.asList(title), ArrayList()
        )

        appThemer().styleCard(
                emailCard, Arrays.asList(emailText), ArrayList()
        )

        appThemer().styleCard(
                phoneCard, Arrays.asList(phoneText), ArrayList()
        )

        appThemer().styleCard(
                aboutCard, Arrays.asList<TextView>(aboutLabel, aboutText), ArrayList()
        )

        appThemer().styleCard(
                webCard, Arrays.asList(webText), ArrayList()
        )

        // These three labels are coloured directly; aboutLabel is styled together with its card
        // instead.
        emailLabel.setTextColor(appThemer().accentColor())
        webLabel.setTextColor(appThemer().accentColor())
        phoneLabel.setTextColor(appThemer().accentColor())

        // Each icon is a drawable tinted with the accent colour and set as a bitmap.
        phoneIcon.setImageBitmap(
                BitmapUtils.tintedIcon(activity!!, R.drawable.phone_black_filled, viewStyler.accentColor())
        )

        emailIcon.setImageBitmap(
                BitmapUtils.tintedIcon(activity!!, R.drawable.email_black_filled, viewStyler.accentColor())
        )

        webIcon.setImageBitmap(
                BitmapUtils.tintedIcon(activity!!, R.drawable.open_web_black_filled, viewStyler.accentColor())
        )

        webSeparator.setBackgroundColor(viewStyler.dividerColor())
        phoneSeparator.setBackgroundColor(viewStyler.dividerColor())
        aboutSeparator.setBackgroundColor(viewStyler.dividerColor())
        emailSeparator.setBackgroundColor(viewStyler.dividerColor())

    }

    /**
     * The "sponsor" argument is required; the !! throws if it is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val strSponsor = arguments!!.getString("sponsor")!!
        sponsor = Sponsor(JsonParser.parse(strSponsor))
        // The loader is built from the host activity and this fragment's level().
        appConfig = ContactActionsLoader(activity!!, level()).load()
    }

    override fun getLayoutId(): Int {
        return R.layout.sponsor;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onLayoutDone() {

    }

    /**
     * Binds the data first, then runs the post-populate hook.
     */
    override fun loadContent() {
        bindSponsor()
        afterPopulate()
    }

    /**
     * Forwards to onLayoutDone, which has an empty body in this class.
     */
    private fun afterPopulate() {
        onLayoutDone()
    }
}
