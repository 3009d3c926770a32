/*
 * Collects the email to subscribe with once the trial is over; the caller owns daysUsed, the
 * starting email and what Subscribe and Close do. The only local state is the editable field.
 * Subscribe passes the field's current text exactly as typed, blank or not, with no check in this
 * screen.
 */
package com.velneno.donkey.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shown when the free trial has ended: asks for an email and starts the subscription with it.
 */
@Composable
fun PaywallScreen(
    daysUsed: Int,
    userEmail: String,
    onSubscribe: (String) -> Unit,
    onClose: () -> Unit
) {
    // Starts from the stored email; later changes to userEmail do not reset it.
    var email by remember { mutableStateOf(userEmail) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // daysUsed is printed as given; for example, 14 reads "Your free trial ended after 14
        // days."
        Text("Your free trial ended after $daysUsed days.")
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Uses the field's current text, not userEmail, so an edited address is what onSubscribe
        // receives.
        Button(onClick = { onSubscribe(email) }, modifier = Modifier.fillMaxWidth()) {
            Text("Subscribe")
        }
        TextButton(onClick = onClose) {
            Text("Close")
        }
    }
}
